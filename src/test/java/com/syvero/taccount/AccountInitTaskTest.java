package com.syvero.taccount;

import android.app.Activity;
import android.webkit.WebView;

import com.calsatec.module.TmailInitManager;
import com.syvero.standin.TaipPlatformServer;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taip.TaipEventCenter;
import com.syvero.taip.entity.AapInfoOut;
import com.syvero.taip.entity.AapOut;
import com.syvero.taip.events.KeysEvent;
import com.syvero.taip.util.network.TaipModel;
import com.syvero.toongine.aewebview.view.AEWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.syvero.taccount.AccountTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MQ subjects of AccountInitTask (Subject_c8389dcbce83): start-up, and login and logout as the app
 * posts them (TmailInitManager); the account refresh when the web container reaches a monitor path.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInitTaskTest {

    /**
     * Sends a key event on another thread, as the taip engine does, and waits at most 5 s for it.
     */
    private static void sendKeysChanged() throws Exception {
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                TaipEventCenter.getInstance().sendEvent(new KeysEvent(0));
            }
        }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void loginLoadsTheUsersAccountsAndWatchesKeysUntilLogout() throws Exception {
        assertSame("ApplicationTopic.onCreate ran at start-up", app(), AndroidUtils.APP);
        AccountLocalStore.clearMemory();
        // without a user module the user id is unknown, so the store is the default "account_local"
        app().getSharedPreferences("account_local", 0).edit().putString("accountList",
                "[{\"taipUrl\":\"taip://bank.example/\",\"name\":\"Bank\",\"indexNaap\":\"home\"}]").commit();

        new TmailInitManager().loginSuccess("amy@t.email");
        assertEquals("Bank", AccountLocalStore.getExistsAccount("taip://bank.example/").getName());

        // the backup module is missing here: the backup fails, the event thread is released and the
        // keys stay marked for backup
        sendKeysChanged();
        assertTrue(AccountLocalStore.checkKeysBackup());

        // the app's last account goes: the app is logged out
        assertTrue(new TmailInitManager().logoutTemail("amy@t.email"));
        assertNull(AccountLocalStore.getExistsAccount("taip://bank.example/"));
        AccountLocalStore.setKeysBackup(false);
        sendKeysChanged();
        assertFalse(AccountLocalStore.checkKeysBackup());
    }

    @Test
    public void reachingTheMonitorPathInTheWebContainerRefreshesTheAccounts() throws Exception {
        new TmailInitManager().loginSuccess("amy@t.email");
        TaipPlatformServer platform = new TaipPlatformServer(0).load(new File("stubs/data/taip/platform.json")).start();
        try {
            AccountTestSupport.setMeta("taip_declare_url", platform.declareUrl());
            final String bank = AccountTestSupport.bankApp(platform);
            // the platform grants the app to this device's TAIP key; the account keeps an old source
            AccountTestSupport.TaipAnswer<AapInfoOut> info = new AccountTestSupport.TaipAnswer<>();
            new TaipModel().getProxyInfo(bank + "getProxyInfo", info);
            AccountTestSupport.TaipAnswer<AapOut> aap = new AccountTestSupport.TaipAnswer<>();
            new TaipModel().getAapWithCallback(bank + "authorizeNAAP", ((AapInfoOut) info.get()).getUiic(), aap);
            aap.get();
            AccountTestSupport.store(bank, "招商银行", "{\"indexNaap\":\"https://bank.demo/old\"}");

            // the container asks for the app (the answer names its monitor path), then its page goes there
            final AEWebView web = new AEWebView(Robolectric.buildActivity(Activity.class).setup().get());
            shadowOf((WebView) web).performSuccessfulPageLoadClientCallbacks();
            web.loadUrl(bank + "authorizeNAAP");
            AccountTestSupport.waitFor("the account refresh", () -> {
                web.loadUrl("https://bank.demo/home");
                return "https://bank.demo/home".equals(AccountLocalStore.getExistsAccount(bank).getIndexNaap());
            });
        } finally {
            platform.stop();
        }
    }
}
