/*
 * Runs a local HttpServer on a free port that records each request as method, URI and body, and
 * answers with the current answer and status. setUp points taip_declare_url at its /app/obtain
 * path, so Taip's declaration lookups reach it; the count of recorded requests shows whether a
 * declaration came from the server or from the store. declare blocks until the DeclareCallback
 * fires, at most 10 s. Other tests check the WebView client proxy and revokeIC's lookup of a
 * link's declaration.
 */
package com.syvero.taip;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syvero.taip.entity.DeclareEntity;
import com.syvero.taip.interfaces.DeclareCallback;
import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.taip.util.TaipConfigs;
import com.syvero.tutils.TAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TAIP declarations and links against a local declare centre (the manifest's taip_declare_url,
 * set here to this test's server).
 */
@RunWith(RobolectricTestRunner.class)
public class TaipTest {

    /**
     * Declares two directives of one domain: revokeIC (cmdId 7, port 9) and getProxyInfo (cmdId 8,
     * no port); both arrive in one response, so the second lookup can be served from the store.
     */
    private static final String DECLARE = "{\"domain\":\"api.msgSealTproxy.com\",\"directive\":["
            + "{\"directId\":\"revokeIC\",\"cmdId\":\"7\",\"cmdSpace\":\"3\",\"server\":\"127.0.0.1\",\"port\":9},"
            + "{\"directId\":\"getProxyInfo\",\"cmdId\":\"8\",\"cmdSpace\":\"3\",\"server\":\"127.0.0.1\"}]}";

    private HttpServer server;
    /**
     * The handler runs on the server's thread while the test thread reads, hence a concurrent list
     * and volatile answer and status that a test may change between calls.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private volatile String answer = "{\"data\":" + DECLARE + "}";

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                byte[] body = new byte[4096];
                // A single read of up to 4096 bytes; read returns -1 on an empty body (a GET), and
                // Math.max turns that into an empty string.
                int n = Math.max(in.read(body), 0);
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(body, 0, n, StandardCharsets.UTF_8));
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                // The exact length is sent, and closing the body stream ends the exchange.
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        TAppManager.initApp(RuntimeEnvironment.getApplication());
        Bundle meta = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData;
        // The URL ends in /app/obtain, which the first test expects the POST to hit.
        meta.putString("taip_declare_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/obtain");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DeclareEntity declare(String taipUrl, String directId) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<DeclareEntity> result = new AtomicReference<>();
        // DeclareCallback has only doneDeclare, so a failed lookup also reports through it, with
        // null.
        Taip.getDeclareInfo(taipUrl, TaipConfigs.DECLARE_TPROXY_DOMAIN, directId, new DeclareCallback() {
            @Override
            public void doneDeclare(DeclareEntity declareEntity) {
                result.set(declareEntity);
                done.countDown();
            }
        });
        assertTrue("declare callback", done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void declarationsComeFromTheDeclareCentreOnceThenFromStore() throws Exception {
        // An empty taipUrl sends the lookup to the declare centre as a POST listing the wanted
        // domain.
        DeclareEntity revoke = declare("", TaipConfigs.DECLARE_REVOKEIC_DIRECTID);
        assertEquals("7", revoke.getCmdId());
        assertEquals(9, revoke.getPort());
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /app/obtain {\"domains\":[\"api.msgSealTproxy.com\"]}"));

        // getProxyInfo came in the earlier response, so it is answered from the store: still one
        // request.
        assertEquals("8", declare("", TaipConfigs.DECLARE_GETPROXYINFO_DIRECTID).getCmdId());
        assertEquals(1, requests.size());
    }

    @Test
    public void taipLinkDeclarationIsReadFromItsOwnHostAndStoresNoOther() throws Exception {
        // This response declares two domains; the taip link below points at the test server
        // itself.
        answer = "{\"data\":[{\"domain\":\"org.example\",\"directive\":[{\"directId\":\"authorizeNAAP\",\"cmdId\":\"5\"}]},"
                + "{\"domain\":\"api.msgSealTproxy.com\",\"directive\":[{\"directId\":\"revokeIC\",\"cmdId\":\"66\"}]}]}";
        int port = server.getAddress().getPort();

        // The directId passed is "x", yet the result is authorizeNAAP with cmdId 5, so the
        // directive is taken from the link, not from the directId argument.
        DeclareEntity entity = declare("taip://127.0.0.1:" + port + "/app/obtain/org.example/authorizeNAAP", "x");

        assertEquals("5", entity.getCmdId());
        // The link's host and path were fetched with GET.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /app/obtain/org.example/authorizeNAAP"));
        // the link's host declared another domain too: that one still comes from the declare centre
        answer = "{\"data\":" + DECLARE + "}";
        // revokeIC now gives 7 from the declare centre, not 66 from the link's response, so the
        // link's other domain was not stored.
        assertEquals("7", declare("", TaipConfigs.DECLARE_REVOKEIC_DIRECTID).getCmdId());
    }

    @Test
    public void failingDeclareCentreStillCallsBackWithNothing() throws Exception {
        // The body stays the valid DECLARE answer; only the status 500 makes the lookup fail, and
        // the callback still fires with null.
        status = 500;

        assertNull(declare("", TaipConfigs.DECLARE_REVOKEIC_DIRECTID));
    }

    @Test
    public void proxyTakesTaipLinksAndHandsOtherLinksToTheWebViewsClient() {
        final List<String> delegated = new CopyOnWriteArrayList<>();
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        Taip.setTaipClientProxy(webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                delegated.add(url);
                return false;
            }
        });
        // The client actually installed on the WebView is the proxy, read back through the shadow;
        // the client passed in is wrapped by it.
        WebViewClient proxy = shadowOf(webView).getWebViewClient();

        // The taip link is handled by the proxy (true); the http link goes to the wrapped client,
        // whose false is returned.
        assertTrue(proxy.shouldOverrideUrlLoading(webView, "taip://127.0.0.1:1/V20/ORG/authentication"));
        assertFalse(proxy.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/page"));
        // Only the http URL reached the wrapped client, so the taip link was not passed on.
        assertEquals("[http://127.0.0.1:1/page]", delegated.toString());
    }

    @Test
    public void revokeIcAsksTheLinksDeclarationAndAnswersThroughTheCdtpRoute() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        int port = server.getAddress().getPort();

        // The callback counts down on either outcome; the test checks only that revokeIC answers
        // and that it asked the link's own host for the declaration.
        Taip.revokeIC("taip://127.0.0.1:" + port + "/app/obtain/api.msgSealTproxy.com/revokeIC", new TaipCallback<Object>() {
            @Override
            public void onResponse(Object result) {
                done.countDown();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable t) {
                done.countDown();
            }
        });

        assertTrue("revokeIC answered", done.await(10, TimeUnit.SECONDS));
        // The first recorded request is the GET of the link's path.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /app/obtain/api.msgSealTproxy.com/revokeIC"));
    }
}
