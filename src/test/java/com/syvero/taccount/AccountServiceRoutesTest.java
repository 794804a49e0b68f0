/*
 * Drives the account service routes through AndroidRouter under Robolectric and checks what they
 * leave behind: accounts in the local store, the "account_local_u1" preferences and the activities
 * started on the shadow application. Each test begins from freshStore, so every account and
 * preference it reads belongs to user "u1". Routes with an answer go through ask, which blocks
 * until the route resolves or rejects. Routes without one are fired with call() and checked
 * afterwards. Tests that need the network start a local server on a free port, point a manifest
 * meta-data value at it and stop it in a finally block.
 */
package com.syvero.taccount;

import android.content.Intent;
import android.content.SharedPreferences;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.syvero.standin.AccountServer;
import com.syvero.standin.TaipPlatformServer;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taip.entity.AapInfoOut;
import com.syvero.taip.entity.AapOut;
import com.syvero.taip.util.network.TaipModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.syvero.taccount.AccountTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The routes of toon://accountService (Mirror_toon_accountservice -> AccountService) answering
 * through the router.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceRoutesTest {

    /**
     * The platform's app list with one app; tests replace HOME so the platform can change the
     * app's indexNaap between loads ("home", then "home2"), which shows whether the stored account
     * was refreshed.
     */
    private static final String APPS = "{\"apps\":[{\"domain\":\"bank.demo\",\"name\":\"Demo Bank\",\"icon\":\"\","
            + "\"source\":{\"indexNaap\":\"https://bank.demo/HOME\"}}]}";

    /**
     * Gives each test an empty directory for the platform data file, deleted after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // The in-memory accounts are static, so without this an account stored by one test would
        // count in the next (the size check of 1 would fail).
        AccountTestSupport.freshStore();
    }

    /**
     * Calls a route and waits for its answer: the resolved value, or the rejection.
     */
    private static Object ask(String path, Map<String, Object> params) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> answer = new AtomicReference<>();
        AndroidRouter.open("toon", "accountService", path, params).call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                answer.set(value);
                done.countDown();
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                answer.set(e);
                done.countDown();
            }
        });
        // await returns false after 10 s, so a route that never answers fails with its path in the
        // message instead of hanging the run.
        assertTrue("answer of " + path, done.await(10, TimeUnit.SECONDS));
        return answer.get();
    }

    /**
     * Builds the app info a successful authorisation hands over: meta code 0, uiic "u1", the given
     * name, and a target path whose indexNaap is "home".
     */
    private static AapInfoOut authorised(String taipUrl, String name) {
        AapInfoOut info = new AapInfoOut("{\"meta\":{\"code\":0,\"message\":\"\"},"
                + "\"data\":{\"name\":\"" + name + "\",\"icon\":\"i\",\"uiic\":\"u1\"}}");
        info.setTaipUrl(taipUrl);
        info.setTargetPath("{\"indexNaap\":\"home\"}");
        return info;
    }

    @Test
    public void openAccountManagerPageFromTheAppContextStartsANewTask() {
        // Passes the Application, not an Activity, as context and uses call() with no callbacks;
        // the started activity is read right afterwards, so the route starts it before call()
        // returns.
        AndroidRouter.open("toon", "accountService", "/openAccountManagerPage",
                Collections.<String, Object>singletonMap("context", app())).call();

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AccountManagerActivity.class.getName(), started.getComponent().getClassName());
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context; the mask tests that one bit and ignores any other flags.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void getIcpAnswersEachAccountsSourceForTheKeywordWhileFresh() throws Exception {
        // Only the bank's source has a "tmail" key, so only the bank should be in the answer for
        // that keyword.
        AccountTestSupport.store("taip://bank.example/", "Bank", "{\"indexNaap\":\"home\",\"tmail\":{\"n\":1}}");
        AccountTestSupport.store("taip://shop.example/", "Shop", "{\"indexNaap\":\"main\"}");
        // Stamping checkNeedUpdataAccountInfo with the current time marks the accounts as just
        // checked, so getIcp answers from the store without a refresh; commit() writes it before
        // the route runs.
        app().getSharedPreferences("account_local_u1", 0).edit()
                .putLong("checkNeedUpdataAccountInfo", System.currentTimeMillis()).commit();

        Object answer = ask("/getIcp", Collections.<String, Object>singletonMap("keyword", "tmail"));

        // The answer maps each matching account's taip URL to the keyword's value as JSON text:
        // {"n":1}; the shop account has no "tmail" and is left out.
        assertEquals(Collections.singletonMap("taip://bank.example/", "{\"n\":1}"), answer);
    }

    @Test
    public void staleGetIcpRefreshesTheAccountsFromTheTaipPlatform() throws Exception {
        File data = temp.newFile("platform.json");
        Files.write(data.toPath(), APPS.replace("HOME", "home").getBytes(StandardCharsets.UTF_8));
        TaipPlatformServer platform = new TaipPlatformServer(0).load(data).start();
        try {
            // Points TAIP declaration lookups at this platform server so the directives used below
            // are declared by it.
            AccountTestSupport.setMeta("taip_declare_url", platform.declareUrl());
            String bank = AccountTestSupport.bankApp(platform);
            // the platform grants the app to this device's TAIP key
            AccountTestSupport.TaipAnswer<AapInfoOut> info = new AccountTestSupport.TaipAnswer<>();
            // getProxyInfo yields the uiic that authorizeNAAP needs; the target path it grants
            // (indexNaap ending "home") is stored as the account.
            new TaipModel().getProxyInfo(bank + "getProxyInfo", info);
            AccountTestSupport.TaipAnswer<AapOut> aap = new AccountTestSupport.TaipAnswer<>();
            new TaipModel().getAapWithCallback(bank + "authorizeNAAP", ((AapInfoOut) info.get()).getUiic(), aap);
            AccountTestSupport.store(bank, "Demo Bank", ((AapOut) aap.get()).getTargetPath());
            // The platform now serves "home2", so only a refresh from the platform can put that
            // value in the store.
            Files.write(data.toPath(), APPS.replace("HOME", "home2").getBytes(StandardCharsets.UTF_8));
            platform.load(data);

            // No fresh timestamp was written, so the route counts the accounts as stale and
            // refreshes them; its answer is not checked.
            ask("/getIcp", Collections.<String, Object>singletonMap("keyword", "tmail"));

            // Read straight after ask returns, so the refresh is done before getIcp answers.
            assertEquals("https://bank.demo/home2", AccountLocalStore.getExistsAccount(bank).getIndexNaap());
        } finally {
            platform.stop();
        }
    }

    @Test
    public void addLocalAccountStoresItOpensTheManagerOnceAndIgnoresARepeat() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("appInfo", authorised("taip://bank.example/taip/info.json?x=1", "Bank"));

        AndroidRouter.open("toon", "accountService", "/addLocalAccount", params).call();

        assertEquals("Bank", AccountLocalStore.getExistsAccount("taip://bank.example/taip/").getName());
        // "home" comes from the target path that authorised set.
        assertEquals("home", AccountLocalStore.getExistsAccount("taip://bank.example/taip/").getIndexNaap());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AccountManagerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The same app info again: no activity starts and the list still holds one account, so a
        // repeat add neither duplicates the account nor reopens the manager.
        AndroidRouter.open("toon", "accountService", "/addLocalAccount", params).call();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(1, AccountLocalStore.getAccountList().size());
    }

    @Test
    public void getPresetTappRejectsWithoutServerThenFetchesOnceAndKeepsIt() throws Exception {
        // No preset app is set yet, so the first ask gets a rejection, which ask returns as the
        // Exception.
        AccountServer server = new AccountServer(0).start();
        try {
            AccountTestSupport.pointAccountServerAt(server.url());
            assertTrue(ask("/getPresetTapp", null) instanceof Exception);

            server.setPresetApp("{\"Id\":\"p1\",\"name\":\"助手\"}");
            Object answer = ask("/getPresetTapp", null);
            // The answer maps the preset's Id "p1" to its whole JSON text.
            assertEquals("{\"Id\":\"p1\",\"name\":\"助手\"}", ((Map<?, ?>) answer).get("p1"));
            SharedPreferences prefs = app().getSharedPreferences("account_local_u1", 0);
            assertNotNull(prefs.getString("presetTapp", null));
        } finally {
            server.stop();
        }
        // The server is stopped here, so this answer can only come from the "presetTapp" value
        // kept in the preferences.
        assertTrue(((Map<?, ?>) ask("/getPresetTapp", null)).containsKey("p1"));
    }
}
