package com.calsatec.sdk.push;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.register.InputTemailAction;
import com.calsatec.register.InputTemailViewState;
import com.calsatec.sdk.services.NativeApiServices;
import com.syvero.tdispatcher.TaskDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.calsatec.sdk.push.CdtpTestSupport.EVENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating an account and its connection: registration, the activation-status branches of the
 * input screen's view-state, activation by code, login through MsgSender and the MQ login events,
 * logout, and the reconnect rule of ConnectivityReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private final Status status = new Status();

    /** Receives the view-state's answers. */
    static class Status implements Promise {
        volatile String answer;

        @Override
        public void resolve(String action, LightBundle args) {
            answer = "status " + args.getInt(InputTemailAction.KEY_CHECK_ACTIVATION_STATUS, 99);
        }

        @Override
        public void reject(String action, int code, String message) {
            answer = "reject " + code;
        }
    }

    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        ActionDispatcher.getInstance().bind(InputTemailAction.class, InputTemailViewState.class, status);
    }

    @After
    public void tearDown() {
        ActionDispatcher.getInstance().unBind(InputTemailAction.class, status);
    }

    private String checkStatus(String temail) throws Exception {
        status.answer = null;
        ActionDispatcher.getInstance().dispatch(InputTemailAction.makeIsNeedActiveCodeAction(temail));
        assertTrue(CdtpTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.answer != null;
            }
        }));
        return status.answer;
    }

    @Test
    public void newAccountIsActivatedByCodeThenLogsIn() throws Exception {
        String bob = "bob@msgseal.com";
        // msgseal.com gives accounts by invitation: the code is sent, the account waits for it
        assertEquals(412, NativeApiServices.registerTemail(bob).getErrorCode());
        assertEquals("status 0", checkStatus(bob));
        MsgSender.login(bob);
        assertEquals(Arrays.asList("login " + bob + " 412"), EVENTS);

        String code = CdtpTestSupport.sentCode(bob);
        assertEquals(403, NativeApiServices.ContactServer.activateTemail(bob, "x" + code).getErrorCode());
        assertEquals(0, NativeApiServices.ContactServer.activateTemail(bob, code).getErrorCode());
        assertEquals("status 1", checkStatus(bob));
        assertEquals(409, NativeApiServices.registerTemail(bob).getErrorCode());

        EVENTS.clear();
        MsgSender.login(bob);
        assertEquals(Arrays.asList("login " + bob + " 200", "connect"), EVENTS);
        assertTrue(NativeApiServices.linkIsLoggedIn(bob));
        assertEquals(bob, NativeApiServices.ContactServer.jGetMyTmailList().get(0).getTemail());
    }

    @Test
    public void inputScreenRejectsAddressesThatCannotBeAccounts() throws Exception {
        // an open domain makes the account at once; nobody has registered the second one
        assertEquals(0, NativeApiServices.registerTemail("amy@t.email").getErrorCode());
        assertEquals("status 1", checkStatus("amy@t.email"));
        assertEquals("status -1", checkStatus("nobody@t.email"));
        assertEquals("reject " + InputTemailAction.ERROR_ACCOUNT_FAILED, checkStatus("amy@elsewhere.org"));
        assertEquals("reject " + InputTemailAction.ERROR_FAILED_EMAIL, checkStatus("not an address"));
        assertEquals(403, NativeApiServices.registerTemail("amy@elsewhere.org").getErrorCode());
        MsgSender.login("nobody@t.email");
        assertEquals(Arrays.asList("login nobody@t.email 404"), EVENTS);
    }

    @Test
    public void logoutAndReconnectAfterTheNetworkComesBack() throws Exception {
        String amy = "amy@t.email";
        CdtpTestSupport.loggedIn(amy);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        connectAndWait();
        assertFalse(NativeApiServices.linkIsLoggedIn(amy));
        assertTrue(EVENTS.contains("disconnect"));

        // the first run on the network again only reports the new type; the next one reconnects
        shadowOf(cm).setActiveNetworkInfo(network);
        EVENTS.clear();
        connectAndWait();
        assertTrue(EVENTS.isEmpty());
        connectAndWait();
        assertEquals(Arrays.asList("login " + amy + " 200", "connect"), EVENTS);

        EVENTS.clear();
        assertEquals(0, MsgSender.loginOut(amy).getErrorCode());
        assertEquals(Arrays.asList("logout " + amy + " 0"), EVENTS);
        assertFalse(NativeApiServices.linkIsLoggedIn(amy));
        assertTrue(NativeApiServices.ContactServer.jGetMyTmailList().isEmpty());
    }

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
