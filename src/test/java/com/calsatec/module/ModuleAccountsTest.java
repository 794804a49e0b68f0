/*
 * Checks how the app starts and ends sessions for its temail accounts. The loginOrRegister helper
 * opens the start route from a fresh Robolectric activity and waits for the screen it launches.
 * With no saved accounts, the create-account fragment opens. With accounts recorded through
 * TmailInitManager.loginSuccess, each account's link is logged in and the session screen opens.
 * The logout tests check that logoutTemail drops a single account, that appAccountLogout logs out
 * and forgets all of them, and that thirdAccountLogout logs out but keeps the saved list.
 */
package com.calsatec.module;

import android.app.Activity;
import android.content.Intent;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.services.NativeApiServices;
import com.solbeto.router.AndroidRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in at start (toon://chat/loginOrRegister) and logging out one account or all of them,
 * through TemailProvider, MessageProvider and TmailInitManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleAccountsTest {

    private static final String AMY = "amy@t.email";
    private static final String BEN = "ben@t.email";

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh backend, with no account logged in unless the test does
        // it.
        CdtpTestSupport.start();
    }

    /** Opens toon://chat/loginOrRegister from a new activity and returns the screen it starts. */
    private static Intent loginOrRegister() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("activity", activity);
        // The route takes the activity from the parameter map and starts its next screen from it.
        AndroidRouter.open("toon://chat/loginOrRegister", params).call();
        final Intent[] started = new Intent[1];
        // The screen may start after the call returns, so the helper polls until an intent
        // appears. The one-element array lets the anonymous Callable hand the intent out.
        assertTrue(CdtpTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadow.getNextStartedActivity();
                return started[0] != null;
            }
        }));
        return started[0];
    }

    @Test
    public void withoutAccountsTheCreateAccountScreenOpens() throws Exception {
        Intent next = loginOrRegister();
        // Screens are hosted by SingleFragmentActivity, and the fragment class is passed as an
        // extra.
        assertEquals(SingleFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AddNewTemailFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void savedAccountsAreLoggedInThenTheMainScreenOpens() throws Exception {
        // Both accounts are registered and recorded as logged in through the manager, so the start
        // route finds saved accounts.
        NativeApiServices.registerTemail(AMY);
        NativeApiServices.registerTemail(BEN);
        TmailInitManager manager = new TmailInitManager();
        manager.loginSuccess(AMY);
        manager.loginSuccess(BEN);

        Intent next = loginOrRegister();
        // With saved accounts, the next screen is identified by the intent action rather than by a
        // fragment class.
        assertEquals("com.syvero.tmail.session", next.getAction());
        assertTrue(NativeApiServices.linkIsLoggedIn(AMY));
        assertTrue(NativeApiServices.linkIsLoggedIn(BEN));
        // CdtpTestSupport records a "login <temail> 200" event for each account logged in at
        // start.
        assertTrue(CdtpTestSupport.EVENTS.containsAll(Arrays.asList("login " + AMY + " 200", "login " + BEN + " 200")));
    }

    @Test
    public void logOutOneAccountThenAll() throws Exception {
        CdtpTestSupport.loggedIn(AMY, BEN);
        TmailInitManager manager = new TmailInitManager();
        manager.loginSuccess(AMY);
        manager.loginSuccess(BEN);

        // logoutTemail returns true and logs out only AMY, so only BEN stays in the manager's
        // list.
        assertTrue(manager.logoutTemail(AMY));
        assertFalse(NativeApiServices.linkIsLoggedIn(AMY));
        assertTrue(NativeApiServices.linkIsLoggedIn(BEN));
        assertEquals(Arrays.asList(BEN), manager.getTemails());

        // AMY is logged in again, so the logout of all accounts has two accounts to end.
        manager.loginSuccess(AMY);
        CdtpTestSupport.loggedIn(AMY);
        // tmail://message/appAccountLogout: every account is logged out and forgotten
        assertEquals(Boolean.TRUE, AndroidRouter.open("tmail://message/appAccountLogout").getValue());
        assertFalse(NativeApiServices.linkIsLoggedIn(AMY));
        assertFalse(NativeApiServices.linkIsLoggedIn(BEN));
        assertTrue(manager.getTemails().isEmpty());
    }

    @Test
    public void thirdAccountLogoutKeepsTheAccountsForTheNextLogin() throws Exception {
        // A single registered account is recorded, and thirdAccountLogin must log its link in.
        NativeApiServices.registerTemail(AMY);
        new TmailInitManager().loginSuccess(AMY);
        AndroidRouter.open("tmail://message/thirdAccountLogin").call();
        assertTrue(NativeApiServices.linkIsLoggedIn(AMY));

        AndroidRouter.open("tmail://message/thirdAccountLogout").call();
        assertFalse(NativeApiServices.linkIsLoggedIn(AMY));
        // After thirdAccountLogout the link is down, yet a new manager still lists AMY, so the
        // saved accounts survive. Sets are compared so that order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(AMY)), new HashSet<>(new TmailInitManager().getTemails()));
    }
}
