/*
 * Tests the screen for an existing address. Each test starts the test server, clears sLogin_mode
 * and opens a fresh InputTemailFragment. next() types an address and taps next, started() checks
 * which screen followed, and assertToast checks the message shown. The backup module's answer is
 * given either by running TeBackupActivity and passing its result back, or by calling
 * onActivityResult directly.
 */
package com.calsatec.register;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.services.NativeApiServices;
import com.calsatec.sdk.services.TsbApiServer;
import com.email.t.message.R;
import com.syvero.tebackup.TeBackupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static com.calsatec.notification.NoticeTestSupport.open;
import static com.calsatec.register.RegisterTestSupport.assertToast;
import static com.calsatec.register.RegisterTestSupport.started;
import static com.calsatec.sdk.push.CdtpTestSupport.EVENTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "I have an account" screen: where each kind of address leads, and the login of the accounts
 * that the backup module recovers.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTemailScreenTest {

    private static final String AMY = "amy@t.email";
    private static final String BOB = "bob@msgseal.com";

    private InputTemailFragment screen;

    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        // Each test starts from the same login mode. The import test expects "" again at the end.
        TmailInitManager.sLogin_mode = "";
        screen = open(InputTemailFragment.class, null);
    }

    @After
    public void tearDown() {
        // ActionDispatcher is one shared instance, so the screen's binding is removed before the
        // next test.
        ActionDispatcher.getInstance().unBind(InputTemailAction.class);
    }

    private void next(String typed) {
        View root = screen.getView();
        ((EditText) root.findViewById(R.id.et_temail_input)).setText(typed);
        root.findViewById(R.id.txt_input_next).performClick();
    }

    @Test
    public void addressesWithoutAnActiveAccountGoToTheCodeScreenOrAreRefused() throws Exception {
        // BOB is registered but not active. It is typed with a capital B and passed on in lower
        // case.
        NativeApiServices.registerTemail(BOB);
        next("Bob@msgseal.com");
        assertEquals(BOB, started(IdentifyCodeFragment.class)
                .getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS).getString("temail"));

        // Three refusals, each with its own toast: an address with no account, a domain the check
        // rejects, and text that is not an address.
        next("nobody@t.email");
        assertToast(RuntimeEnvironment.getApplication().getString(R.string.activation_status_user_unvailable));
        next("amy@elsewhere.org");
        assertToast(RuntimeEnvironment.getApplication().getString(R.string.error_account));
        next("not an address");
        assertToast(RuntimeEnvironment.getApplication().getString(R.string.valid_email));
    }

    @Test
    public void accountBackedUpAtSignUpIsImportedOnAFreshDeviceAndOpensTheMainScreen() throws Exception {
        // Sign-up as the app does it: register, add, read the key, then phone verify, which ends
        // on the session screen.
        NativeApiServices.registerTemail(AMY);
        MessageModel.getInstance().addCP(AMY);
        String key = TsbApiServer.get().getTSBCommonKey(AMY, null);
        MessageModel.getInstance().openPhoneVerify(Robolectric.buildActivity(Activity.class).setup().get(), AMY);
        started("com.syvero.tmail.session");
        // a fresh device: no key pair, no account; the server and the backup keep theirs
        TsbApiServer.get().destroyTSBCommon();

        // With no local key pair, the address leads to TeBackupActivity.
        next("amy@t.email");
        Intent backup = started(TeBackupActivity.class.getName());
        Activity page = Robolectric.buildActivity(TeBackupActivity.class, backup).setup().get();
        // The backup page's result is sent back to the screen's activity as a returned result.
        shadowOf(screen.getActivity()).receiveResult(backup, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        started("com.syvero.tmail.session");
        // Login answered 200, only AMY is saved, the key equals the one from sign-up, and the
        // login mode is back to "".
        assertTrue(EVENTS.contains("login " + AMY + " 200"));
        assertEquals(Collections.singletonList(AMY), new TmailInitManager().getTemails());
        assertEquals(key, TsbApiServer.get().getTSBCommonKey(AMY, null));
        assertEquals("", TmailInitManager.sLogin_mode);
    }

    @Test
    public void recoveredAccountThatCannotLogInIsNotSaved() throws Exception {
        NativeApiServices.registerTemail(BOB);
        // BOB is registered but not active, so its login gets 412. That is the only event, and
        // nothing is saved.
        recovered(BOB);
        assertToast("登录失败!");
        assertEquals(Collections.singletonList("login " + BOB + " 412"), EVENTS);
        assertTrue(new TmailInitManager().getTemails().isEmpty());
    }

    /** The backup module's answer: it recovered temail. */
    private void recovered(String temail) {
        // The result carries the recovered addresses as a one-item "successList".
        Intent data = new Intent().putStringArrayListExtra("successList", new ArrayList<>(Collections.singletonList(temail)));
        // Passes 1002 as the request code with RESULT_OK, the answer the screen handles.
        screen.onActivityResult(1002, Activity.RESULT_OK, data);
    }
}
