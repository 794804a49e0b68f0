package syvero.com.appui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.syvero.toongine.adapter.ToongineActivity;
import com.syvero.toongine.adapter.bean.ExtraAppInfo;
import com.syvero.toongine.common.OpenAppInfo;
import com.syvero.vcard.RouteCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syvero.com.appui.view.AppHomeActivity;
import syvero.com.appui.view.PluginAppLibraryActivity;
import syvero.com.appui.view.WebAppDropOffActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The routes toon://tnwebappui/* and toon://toongineprovider/* through the router, up to the web
 * page the Toongine container loads (no page is served: the WebView is Robolectric's).
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppRoutesTest {

    /**
     * Values passed to Resolve by every route opened in one test; a fresh test instance gives each
     * test empty lists.
     */
    private final List<Object> resolved = new ArrayList<>();
    /**
     * Exceptions passed to Reject, so a test can assert on how many routes failed.
     */
    private final List<Exception> rejected = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        // Fully created host Activity; routes get it as their "activity" parameter, and its shadow
        // records the Intents they start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void open(String host, String path, Object... kv) {
        AndroidRouter.open("toon", host, path, RouteCall.params(kv)).call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                resolved.add(value);
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                rejected.add(e);
            }
        });
    }

    /**
     * Takes the host's next started Intent, checks that it targets ToongineActivity, and builds
     * that activity from the same Intent so it reads the route's extras.
     */
    private ToongineActivity startedContainer() {
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ToongineActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ToongineActivity.class, next).setup().get();
    }

    /**
     * Polls for the URL the container's WebView loaded, since the load may follow later
     * main-looper work: up to 250 rounds of idling the looper, then sleeping 20 ms, about 5
     * seconds in all before giving null.
     */
    static String loadedUrl(ToongineActivity page) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(page.getToongineView().getAeWebView()).getLastLoadedUrl();
            if (url != null) {
                return url;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void openAppLoadsTheUrlInTheContainerWithTheUsersCookies() throws Exception {
        open("tnwebappui", "/openApp", "activity", host, "appUrl", "http://127.0.0.1:1/app",
                "appInfo", "{\"appId\":\"a1\"}", "userInfo", "{\"cookies\":[\"sid=1\"]}");

        // The openApp route resolves with the single value true once it has started the container.
        assertEquals(Arrays.asList((Object) true), resolved);
        ToongineActivity page = startedContainer();
        assertEquals("http://127.0.0.1:1/app", loadedUrl(page));
        // The cookies listed in userInfo must be set for the app URL before the page is used.
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1:1/app").contains("sid=1"));
    }

    @Test
    public void openAppWithoutAnyUrlShowsTheUnavailablePageAndRejects() {
        // Without an appUrl the route starts the drop-off page, which carries the app's title from
        // appInfo as its name, and rejects once.
        open("tnwebappui", "/openapp", "activity", host, "appInfo", "{\"title\":\"报表\"}");

        assertEquals(1, rejected.size());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WebAppDropOffActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("报表", next.getStringExtra(WebAppDropOffActivity.APP_NAME));
    }

    @Test
    public void appHomeAndLibraryRoutesOpenTheirPages() {
        open("tnwebappui", "/apphome", "activity", host);
        open("tnwebappui", "/openlistpage", "activity", host, "installAppList", new ArrayList<>(Arrays.asList("a1")));

        // The shadow hands out started Intents most recent first, so the library page opened
        // second is read before the app home page.
        Intent library = shadowOf(host).getNextStartedActivity();
        assertEquals(PluginAppLibraryActivity.class.getName(), library.getComponent().getClassName());
        // The installAppList passed to the route reaches the library page inside a bundle extra.
        assertEquals(Arrays.asList("a1"),
                library.getBundleExtra("TOON_APP_INSTALLAPPBUNDLE").getStringArrayList("TOON_APP_INSTALLAPPLIST"));
        assertEquals(AppHomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rejected.isEmpty());
    }

    @Test
    public void toongineProviderOpensAnInsideAppAtItsExtraUrlOnceAndAnswersItsVersion() throws Exception {
        Map<String, Object> extra = new HashMap<>();
        extra.put("appId", "a2");
        extra.put("extraUrl", "http://127.0.0.1:1/inside");
        open("toongineprovider", "/setOpenExtraAppInfo", "openMap", extra);
        OpenAppInfo info = new OpenAppInfo();
        info.appId = "a2";
        info.url = "http://127.0.0.1:1/entry";
        open("toongineprovider", "/openAppAtToongine", "activity", host, "info", info);

        ToongineActivity page = startedContainer();
        // The stored extraUrl for app a2 takes the place of the info's own entry URL.
        assertEquals("http://127.0.0.1:1/inside", loadedUrl(page));
        // Opening the app consumes its extra info, so a second open would use the entry URL.
        assertTrue(ExtraAppInfo.extraOpenInfoMap.isEmpty());
        // getToongineVer answers synchronously through getValue rather than a callback.
        assertEquals("1.0.0", AndroidRouter.open("toon", "toongineprovider", "/getToongineVer").getValue());

        open("toongineprovider", "/shareBack", "activity", host, "params", "{\"ok\":1}");
        // Runs the work that shareBack posted to the main looper, so the JavaScript has been
        // evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getToongineView().getAeWebView()).getLastEvaluatedJavascript();
        // The params JSON appears escaped inside the script string, as {\"ok\":1}, next to the
        // event name.
        assertTrue(js, js.contains("event_page_shareBack") && js.contains("{\\\"ok\\\":1}"));
        assertEquals(ToongineActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rejected.isEmpty());
    }
}
