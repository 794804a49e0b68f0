package com.syvero.taccount;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.tutils.TAppManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the account tests: a fresh account store, stored accounts, the manifest setting of the
 * account server, and waiting for background work that reports on the main looper.
 */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Points the app-wide context at this test's application, empties the in-memory accounts (static
     * across tests) and opens the store of user "u1".
     */
    static void freshStore() {
        TAppManager.initApp(app());
        AccountLocalStore.clearMemory();
        AccountLocalStore.init(app(), "u1");
    }

    static NewAccount store(String taipUrl, String name, String source) {
        NewAccount account = new NewAccount(taipUrl, "uiic-" + name, name, "icon", source);
        AccountLocalStore.addAccount(account);
        return account;
    }

    static void pointAccountServerAt(String url) {
        Context context = app();
        Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        meta.putString("taccount_server_url", url);
    }

    /**
     * Runs the main looper (clock moving 20 ms a turn) until the condition holds, at most 5 s.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
