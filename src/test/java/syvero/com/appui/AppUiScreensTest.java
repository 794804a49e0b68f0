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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import appui.systoon.com.appui_project.R;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.model.bean.WebAppInfoWithStamp;
import syvero.com.appui.util.AppJsonUtils;
import syvero.com.appui.util.event.GlobalEventBus;
import syvero.com.appui.util.event.ICallback;
import syvero.com.appui.util.event.SharedPreferenceUtil;
import syvero.com.appui.util.event.bean.GlobalBean;
import syvero.com.appui.util.event.bean.Value;
import syvero.com.appui.view.AddWebAppDetailsActivity;
import syvero.com.appui.view.AppHomeActivity;
import syvero.com.appui.view.PluginAppLibraryActivity;
import syvero.com.appui.view.WebAppDropOffActivity;

import static com.calsatec.notification.NoticeTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web-app screens: my apps (list, edit, delete), the paged app library against a local
 * library server, and adding an app from its details page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUiScreensTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lib", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                requests.add(query);
                int page = query.contains("pageNum=0") ? 0 : 1;
                List<WebAppInfo> apps = new ArrayList<>();
                for (int i = 0; i < (page == 0 ? 10 : 3); i++) {
                    apps.add(app("p" + page + "-" + i, "lib1"));
                }
                byte[] out = ("{\"meta\":{\"code\":0,\"message\":\"success\"},\"data\":" + new Gson().toJson(apps) + "}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static WebAppInfo app(String appId, String uid) {
        return new Gson().fromJson("{\"appId\":\"" + appId + "\",\"uid\":\"" + uid + "\",\"name\":\"应用" + appId
                + "\",\"levels\":[\"获取你的昵称\"]}", WebAppInfo.class);
    }

    private List<WebAppInfo> savedApps() {
        return new AppJsonUtils().parseJsonToApplist(SharedPreferenceUtil.getUserAppDataJson(app)).getWebAppInfo();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("condition not met", CdtpTestSupport.await(condition));
    }

    private PluginAppLibraryActivity library() {
        Intent intent = new Intent(app, PluginAppLibraryActivity.class);
        intent.putExtra("TOON_APP_UID", "lib1");
        intent.putExtra("TOON_APP_APPLIBURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/lib");
        return Robolectric.buildActivity(PluginAppLibraryActivity.class, intent).setup().get();
    }

    private static int rows(PluginAppLibraryActivity page) {
        ListView list = page.findViewById(R.id.id_content_view);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void mineListsUserAppsAndFinishDeletesTheMarkedOne() {
        WebAppInfoWithStamp stored = new WebAppInfoWithStamp();
        stored.getWebAppInfo().add(app("a1", "lib1"));
        stored.getWebAppInfo().add(app("a2", "lib1"));
        SharedPreferenceUtil.putUserAppDataJson(app, stored, true, null);
        AppHomeActivity home = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.mine_app_list);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());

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
        final PluginAppLibraryActivity page = library();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page) == 10;
            }
        });

        ListView list = page.findViewById(R.id.id_content_view);
        for (int i = 0; i < 5; i++) {
            list.scrollListBy(list.getHeight());
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page) == 13;
            }
        });
        assertEquals("[pageNum=0&pageSize=10, pageNum=1&pageSize=10]", requests.toString());
    }

    @Test
    public void libraryServerErrorShowsNoNetViewWhoseTapRetries() throws Exception {
        status = 500;
        final PluginAppLibraryActivity page = library();
        final View noNet = page.findViewById(R.id.base_no_net);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noNet.getVisibility() == View.VISIBLE;
            }
        });

        status = 200;
        noNet.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page) == 10 && noNet.getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void tappingANewAppOpensItsDetailsAndTheAddedIdReloadsTheLibrary() throws Exception {
        final PluginAppLibraryActivity page = library();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(page) == 10;
            }
        });
        ListView list = page.findViewById(R.id.id_content_view);
        list.performItemClick(list.getChildAt(0), 0, 0);

        ShadowActivity.IntentForResult details = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AddWebAppDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra("PLUGINAPP_RETURENID_FLAG", "p0-0");
        shadowOf(page).receiveResult(details.intent, 11111, result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests.size() >= 2 && rows(page) >= 10;
            }
        });
        assertEquals("pageNum=0&pageSize=10", requests.get(1));
        assertEquals("p0-0", ((WebAppInfo) list.getItemAtPosition(0)).getAppId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(WebAppDropOffActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeingOnDetailsSavesTheAppReturnsItsIdAndTellsMyApps() {
        final List<Object> told = new ArrayList<>();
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

        assertEquals(11111, shadowOf(details).getResultCode());
        assertEquals("n1", shadowOf(details).getResultIntent().getStringExtra("PLUGINAPP_RETURENID_FLAG"));
        assertEquals("n1", savedApps().get(0).getAppId());
        assertEquals(1, told.size());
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
        SharedPreferenceUtil.putUserAppDataJson(app, added, false, null);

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

        controller.pause().stop().destroy();
        added.getWebAppInfo().add(app("b2", "lib1"));
        SharedPreferenceUtil.putUserAppDataJson(app, added, false, null);
        GlobalEventBus.post(new GlobalBean(1000, new Value(0, "msg-success", null)));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
