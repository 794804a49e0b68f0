package com.syvero.taccount;

import com.calsatec.module.TmailInitManager;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taip.TaipEventCenter;
import com.syvero.taip.events.KeysEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.syvero.taccount.AccountTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The MQ subjects of AccountInitTask (Subject_c8389dcbce83): start-up, and login and logout as the app
 * posts them (TmailInitManager).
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
}
