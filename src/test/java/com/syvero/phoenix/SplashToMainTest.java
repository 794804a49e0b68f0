/*
 * Checks where MainRouter.openMain leads from a plain activity. With no saved account, the started
 * intent hosts AddNewTemailFragment inside SingleFragmentActivity. With a saved account, the app
 * logs in and the intent resolves to TmailSessionActivity, whose session list is read back as
 * text. openMain waits for the caller to finish, then returns the intent it started. texts
 * flattens a view tree into its visible strings so that one regular expression can check a whole
 * list row.
 */
package com.syvero.phoenix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.NoticeTestSupport;
import com.calsatec.notification.business.BusinessNoticeHelper;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;
import com.calsatec.sdk.services.NativeApiServices;
import com.syvero.msgseal.TmailSessionActivity;
import com.syvero.phoenix.business.presenter.MainRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syvero.phoenix.StartTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainRouter opens the config's openUrl, toon://splash/displayCompletion
 * (Mirror_toon_splash -> SplashProvider -> toon://chat/loginOrRegister), which opens the next
 * screen and resolves; the caller then closes. No saved account: the create-account screen; saved
 * accounts: they log in and the main screen lists their sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashToMainTest {

    /**
     * A bare Activity serves as the caller; the call fails unless the router finishes it within 3
     * s and has started another activity.
     */
    private static Intent openMain() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new MainRouter().openMain(caller);
        assertTrue(waitFor(3000, caller::isFinishing));
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The visible texts under v, "|"-separated; a list is first laid out on a phone-sized screen. */
    private static String texts(View v) {
        // A hidden view adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof RecyclerView) {
            // A RecyclerView has no child views until it is laid out, so without this step its
            // rows would be missed.
            NoticeTestSupport.layout(v);
        }
        // Only TextViews contribute text; for example, a group holding TextViews "a" and "b"
        // yields "|a|b".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? "|" + ((TextView) v).getText() : "");
        // For a view that is not a ViewGroup the loop runs zero times.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void withoutAccountTheCreateAccountScreenOpens() throws Exception {
        device(true);
        Intent next = openMain();
        // SingleFragmentActivity learns which fragment to host from this string extra.
        assertEquals(AddNewTemailFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        FragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        assertTrue(screen.getSupportFragmentManager().getFragments().get(0) instanceof AddNewTemailFragment);
    }

    @Test
    public void savedAccountLogsInAndTheMainScreenListsItsSessions() throws Exception {
        device(true);
        CdtpTestSupport.start();
        String amy = "amy@t.email";
        String ben = "ben@t.email";
        NativeApiServices.registerTemail(amy);
        CdtpTestSupport.loggedIn(ben);
        // ben sends amy one text message; error code 0 means it was accepted.
        assertEquals(0, MsgSender.sendMessage(CdtpTestSupport.text(ben, amy, "你好")).getErrorCode());
        // Records amy as logged in, so the router finds a saved account.
        new TmailInitManager().loginSuccess(amy);
        BusinessNoticeHelper.mPreLoadCache = null; // no list an earlier test preloaded

        Intent next = openMain();
        assertTrue(CdtpTestSupport.EVENTS.contains("login " + amy + " 200"));
        // Checked through resolveActivity, so the intent passes whether or not it names its target
        // component directly.
        assertEquals(TmailSessionActivity.class.getName(),
                next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        TmailSessionActivity main = Robolectric.buildActivity(TmailSessionActivity.class, next).setup().get();
        // The list's id comes from the message module's R class, not this app's.
        RecyclerView list = main.findViewById(com.email.t.message.R.id.id_content_view);
        // one row: ben's single chat with one unread message (unread, time, talker, talker's address)
        assertTrue(waitFor(3000, () -> texts(list).matches("\\|1\\|[^|]+\\|" + ben + "\\|" + ben)));
    }
}
