/*
 * Logs one account in, then calls ConnectivityReceiver.tryConnect with the network removed and
 * then restored, and reads the connection events that CdtpTestSupport records. After each
 * tryConnect the test waits for a marker task on the IO thread, so work that tryConnect queued
 * there before the marker has run.
 */
package com.calsatec.sdk.push;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calsatec.sdk.services.NativeApiServices;
import com.syvero.tdispatcher.TaskDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.calsatec.sdk.push.CdtpTestSupport.EVENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An account's connection: logout, and the reconnect rule of ConnectivityReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void logoutAndReconnectAfterTheNetworkComesBack() throws Exception {
        String amy = "amy@t.email";
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(amy);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();

        // A null active network means the device is offline, so the next tryConnect drops the
        // login.
        shadowOf(cm).setActiveNetworkInfo(null);
        connectAndWait();
        assertFalse(NativeApiServices.linkIsLoggedIn(amy));
        assertTrue(EVENTS.contains("disconnect"));

        // the first run on the network again only reports the new type; the next one reconnects
        shadowOf(cm).setActiveNetworkInfo(network);
        // Cleared here so that only events from the runs below are checked.
        EVENTS.clear();
        connectAndWait();
        assertTrue(EVENTS.isEmpty());
        connectAndWait();
        assertEquals(Arrays.asList("login " + amy + " 200", "connect"), EVENTS);

        EVENTS.clear();
        // Logout returns 0, records exactly one event with code 0, and leaves no account in
        // jGetMyTmailList.
        assertEquals(0, MsgSender.loginOut(amy).getErrorCode());
        assertEquals(Arrays.asList("logout " + amy + " 0"), EVENTS);
        assertFalse(NativeApiServices.linkIsLoggedIn(amy));
        assertTrue(NativeApiServices.ContactServer.jGetMyTmailList().isEmpty());
    }

    /**
     * Waits at most 5 seconds for the marker task; if it has not run by then, the test fails.
     */
    private static void connectAndWait() throws InterruptedException {
        ConnectivityReceiver.tryConnect();
        final CountDownLatch done = new CountDownLatch(1);
        TaskDispatcher.postIOThread(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
