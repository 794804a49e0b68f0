/*
 * Exercises the web-app screens end to end under Robolectric. Each test gets a fresh
 * AppLibraryServer serving a temporary folder, started in setUp and stopped in tearDown. Tests
 * fill that folder by writing apps.json, so the library screen shows whatever the test wrote.
 * Saved user apps go in through SharedPreferenceUtil and are read back with AppJsonUtils.
 * Activities that a screen starts are taken from the shadow queues and built by hand, with results
 * passed back through receiveResult. Loads that finish later are awaited by polling a condition
 * through CdtpTestSupport.await.
 */
package syvero.com.appui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.sdk.push.CdtpTestSupport;
import com.google.gson.Gson;
import com.syvero.standin.AppLibraryServer;
import com.syvero.toongine.adapter.ToongineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appui.systoon.com.appui_project.R;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.model.bean.WebAppInfoWithStamp;
import syvero.com.appui.util.AppJsonUtils;
import syvero.com.appui.util.event.GlobalEventBus;
import syvero.com.appui.util.event.ICallback;
import syvero.com.appui.util.event.SharedPreferenceUtil;
import syvero.com.appui.util.event.bean.GlobalBean;
import syvero.com.appui.util.event.bean.Value;
import syvero.com.appui.view.AccountNumActivity;
import syvero.com.appui.view.AddWebAppDetailsActivity;
import syvero.com.appui.view.AppHomeActivity;
import syvero.com.appui.view.PluginAppLibraryActivity;

import static com.calsatec.notification.NoticeTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web-app screens: my apps (list, edit, delete), the app library of the shipped customapp.json
 * served by the library stand-in from the example apps (listed, added to mine, opened), the paged
 * library, and adding an app from its details page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUiScreensTest {

    /**
     * A new empty folder for each test; its root is what the library server serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A per-test server. The shipped-library test starts a second one of its own on the default
     * port.
     */
    private AppLibraryServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The screen is pointed at server.url() in library(), so this port never needs to be
        // fixed.
        server = new AppLibraryServer(0).setFolder(folder.getRoot()).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Gives the library server 13 apps of library lib1. */
    private void giveThirteenApps() throws IOException {
        // Thirteen apps are more than one page of ten, so the paging test expects a first load of
        // 10 rows and a second load of 3.
        List<WebAppInfo> apps = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            apps.add(app("p" + i, "lib1"));
        }
        Files.write(new File(folder.getRoot(), "apps.json").toPath(), new Gson().toJson(apps).getBytes(StandardCharsets.UTF_8));
    }

    private static WebAppInfo app(String appId, String uid) {
        // Builds the bean from JSON instead of setters. The name is a fixed prefix plus appId, and
        // levels holds the one entry that the details test expects to see in app_open_info.
        return new Gson().fromJson("{\"appId\":\"" + appId + "\",\"uid\":\"" + uid + "\",\"name\":\"应用" + appId
                + "\",\"levels\":[\"获取你的昵称\"]}", WebAppInfo.class);
    }

    private List<WebAppInfo> savedApps() {
        // Parses the stored JSON on every call, so it reflects any save made since the last read.
        return new AppJsonUtils().parseJsonToApplist(SharedPreferenceUtil.getUserAppDataJson(app)).getWebAppInfo();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails with this message if the condition is still false when await gives up.
        assertTrue("condition not met", CdtpTestSupport.await(condition));
    }

    private PluginAppLibraryActivity library() {
        Intent intent = new Intent(app, PluginAppLibraryActivity.class);
        intent.putExtra("TOON_APP_UID", "lib1");
        // The library uid and URL reach the screen as extras, and the URL points at this test's
        // own server.
        intent.putExtra("TOON_APP_APPLIBURL", server.url() + "/applibrary");
        return Robolectric.buildActivity(PluginAppLibraryActivity.class, intent).setup().get();
    }

    private static int rows(PluginAppLibraryActivity page) {
        ListView list = page.findViewById(R.id.id_content_view);
        // Counts data rows only: the adapter count minus the footer views, and 0 before any
        // adapter is set. For example, 11 adapter items with one footer give 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void mineListsUserAppsAndFinishDeletesTheMarkedOne() {
        WebAppInfoWithStamp stored = new WebAppInfoWithStamp();
        stored.getWebAppInfo().add(app("a1", "lib1"));
        stored.getWebAppInfo().add(app("a2", "lib1"));
        // Two apps are saved before the screen starts, so the list should open with both.
        SharedPreferenceUtil.putUserAppDataJson(app, stored, true, null);
        AppHomeActivity home = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.mine_app_list);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

        // A long press on the first row is followed by a layout pass so the bound holder shows its
        // edit icon. Clicking that icon marks a1, and finish saves, so only a2 should remain in
        // storage and in the list.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_edit).performClick();
        home.findViewById(R.id.editapp_title_finish).performClick();

        assertEquals(1, savedApps().size());
        assertEquals("a2", savedApps().get(0).getAppId());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.appui_mine_edit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void libraryLoadsTenPerPageAndTheNextPageWhenScrolledToTheEnd() throws Exception {
        giveThirteenApps();
        final PluginAppLibraryActivity page = library();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page should bring 10 of the 13 apps.
                return rows(page) == 10;
            }
        });

        ListView list = page.findViewById(R.id.id_content_view);
        // Five scrolls of the list's own height reach the end however tall the rows lay out, which
        // should load the remaining 3.
        for (int i = 0; i < 5; i++) {
            list.scrollListBy(list.getHeight());
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page) == 13;
            }
        });
    }

    @Test
    public void libraryServerErrorShowsNoNetViewWhoseTapRetries() throws Exception {
        // Nothing has been written to the folder yet, so the first load is expected to fail and
        // show the no-network view.
        final PluginAppLibraryActivity page = library();
        final View noNet = page.findViewById(R.id.base_no_net);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noNet.getVisibility() == View.VISIBLE;
            }
        });

        // The apps are written before the tap, so the retry should succeed. The wait needs both
        // the first page and the no-network view hidden.
        giveThirteenApps();
        noNet.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page) == 10 && noNet.getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void theShippedLibraryListsTheGivenAppsOneIsAddedToMineAndOpens() throws Exception {
        // A second server on the default port serves the bundled example apps that the shipped
        // library lists. It is stopped in finally so later tests can bind that port again.
        AppLibraryServer shipped = new AppLibraryServer(AppLibraryServer.DEFAULT_PORT).setFolder(new File("stubs/data/webapps")).start();
        try {
            AppHomeActivity home = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
            // Each tap only queues an intent on the shadow, so the next screen is built by hand
            // from that intent.
            home.findViewById(R.id.mine_title_appbar1).performClick();
            AccountNumActivity libraries = Robolectric.buildActivity(AccountNumActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            RecyclerView libraryList = libraries.findViewById(R.id.rv_account_num);
            layout(libraryList);
            libraryList.findViewHolderForAdapterPosition(0).itemView.performClick();
            final PluginAppLibraryActivity page = Robolectric.buildActivity(PluginAppLibraryActivity.class,
                    shadowOf(libraries).getNextStartedActivity()).setup().get();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The example folder is expected to give exactly two apps.
                    return rows(page) == 2;
                }
            });
            ListView list = page.findViewById(R.id.id_content_view);
            assertEquals("便签", ((WebAppInfo) list.getItemAtPosition(0)).getName());
            list.performItemClick(list.getChildAt(0), 0, 0);

            // The details screen is started for a result. After agreeing, its result code and
            // intent are handed back to the library page by hand, as the system would do when the
            // screen finishes.
            ShadowActivity.IntentForResult details = shadowOf(page).getNextStartedActivityForResult();
            AddWebAppDetailsActivity add = Robolectric.buildActivity(AddWebAppDetailsActivity.class, details.intent).setup().get();
            add.findViewById(R.id.app_btn_agreen).performClick();
            shadowOf(page).receiveResult(details.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(page) == 2;
                }
            });
            // The looper is advanced a second before tapping the same row again. That second tap
            // is expected to open the app in ToongineActivity, not its details.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertEquals(ToongineActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

            // The home screen built at the start should now list the added app. Tapping it should
            // load the app's page from the shipped library server.
            RecyclerView mine = home.findViewById(R.id.mine_app_list);
            layout(mine);
            assertEquals(1, mine.getAdapter().getItemCount());
            mine.findViewHolderForAdapterPosition(0).itemView.performClick();
            ToongineActivity opened = Robolectric.buildActivity(ToongineActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            assertEquals("http://127.0.0.1:18735/notes/index.html", WebAppRoutesTest.loadedUrl(opened));
        } finally {
            shipped.stop();
        }
    }

    @Test
    public void agreeingOnDetailsSavesTheAppReturnsItsIdAndTellsMyApps() {
        final List<Object> told = new ArrayList<>();
        // Collects the data of each event posted under code 1000. Unregistering right after the
        // click means only events caused by the click are counted.
        GlobalEventBus.register(this, 1000, new ICallback<GlobalBean>() {
            @Override
            public void call(GlobalBean bean) {
                told.add(bean.getValue().getData());
            }
        });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddWebAppDetailsActivity details = Robolectric.buildActivity(AddWebAppDetailsActivity.class,
                AddWebAppDetailsActivity.needParams(caller, app("n1", "lib1"), "extra")).setup().get();
        assertEquals("获取你的昵称", ((TextView) details.findViewById(R.id.app_open_info)).getText().toString());

        details.findViewById(R.id.app_btn_agreen).performClick();
        GlobalEventBus.unRegister(this);

        // The exact result code is pinned, and the app id travels back under
        // PLUGINAPP_RETURENID_FLAG.
        assertEquals(11111, shadowOf(details).getResultCode());
        assertEquals("n1", shadowOf(details).getResultIntent().getStringExtra("PLUGINAPP_RETURENID_FLAG"));
        assertEquals("n1", savedApps().get(0).getAppId());
        assertEquals(1, told.size());
        // Finishing is checked only after the looper is advanced a second, so a delayed finish
        // also passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(details.isFinishing());
    }

    @Test
    public void myAppsReloadOnAnAddedAppEventFromAnyThreadUntilTheyAreGone() throws Exception {
        ActivityController<AppHomeActivity> controller = Robolectric.buildActivity(AppHomeActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.mine_app_list);
        assertEquals(0, list.getAdapter().getItemCount());
        WebAppInfoWithStamp added = new WebAppInfoWithStamp();
        added.getWebAppInfo().add(app("b1", "lib1"));
        // The list starts empty. The save alone is not expected to change it, since the next
        // assertion still sees 0.
        SharedPreferenceUtil.putUserAppDataJson(app, added, false, null);

        // The event is posted from another thread, which is then joined. The count stays 0 until
        // the main looper is idled, so the reload runs on the main thread.
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                GlobalEventBus.post(new GlobalBean(1000, new Value(0, "msg-success", null)));
            }
        });
        poster.start();
        poster.join();
        assertEquals(0, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // A pause and resume after the reload should leave the no-data view gone.
        controller.pause().resume();
        assertEquals(View.GONE, controller.get().findViewById(R.id.base_no_data).getVisibility());

        // Once the screen is destroyed, a second saved app and another event should leave the list
        // at one item.
        controller.pause().stop().destroy();
        added.getWebAppInfo().add(app("b2", "lib1"));
        SharedPreferenceUtil.putUserAppDataJson(app, added, false, null);
        GlobalEventBus.post(new GlobalBean(1000, new Value(0, "msg-success", null)));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
