package com.syvero.taccount;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.syvero.standin.TaipPlatformServer;
import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.tutils.TAppManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        setMeta("taccount_server_url", url);
    }

    /** Sets a manifest meta-data value (a server address) for this test. */
    static void setMeta(String name, String value) {
        Context context = app();
        Bundle meta = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        meta.putString(name, value);
    }

    /**
     * The TAIP app of the example data that the platform stand-in serves (stubs/data/taip), as the
     * taip URL prefix its directives are appended to.
     */
    static String bankApp(TaipPlatformServer platform) {
        return platform.declareUrl().replace("http://", "taip://") + "/bank.demo/";
    }

    /** A TAIP callback that keeps its answer, or "CODE MESSAGE" of a failure, for get(). */
    static final class TaipAnswer<T> implements TaipCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;

        @Override
        public void onResponse(T result) {
            value = result;
            done.countDown();
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, Throwable t) {
            value = errorCode + " " + errorMsg;
            done.countDown();
        }

        Object get() throws InterruptedException {
            assertTrue("TAIP answer", done.await(10, TimeUnit.SECONDS));
            return value;
        }
    }

    /** Waits for the next activity the app starts, which must be an activity of this class. */
    static Intent nextStarted(Class<?> activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(activity.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return next[0];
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
