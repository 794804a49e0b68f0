/*
 * Drives UITemplateActivity under Robolectric and checks which fragment it shows and how Back and
 * tab clicks act on the notice drawer. The helpers find the visible fragment in the support
 * fragment manager, reach a tab button by its position inside the content view, and step time
 * until the drawer reports closed. The first test runs with no accounts seeded and expects the
 * message tab plus a started screen naming AddNewTemailFragment. The second seeds account A, lays
 * the window out, then checks Back and a click on tab 2 against an open drawer.
 */
package com.prinoren.framework;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.notification.business.BusinessNoticeFragment;
import com.calsatec.notification.view.XDrawerLayout;
import com.calsatec.register.AddNewTemailFragment;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.email.t.message.R;
import com.syvero.taccount.business.accountmanager.AccountManagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.calsatec.notification.NoticeTestSupport.A;
import static com.calsatec.notification.NoticeTestSupport.accounts;
import static com.calsatec.notification.NoticeTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tab frame host (stand-in) with the window plugins that the app's start hook registers: the
 * message tab (TemailTabPlugin), the apps tab and the account tab.
 */
@RunWith(RobolectricTestRunner.class)
public class UITemplateActivityTest {

    /**
     * Returns the first fragment the manager lists as visible, or null when none is; a null result
     * makes the callers' instanceof assertions fail rather than throw.
     */
    private static Fragment shown(UITemplateActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static View tab(UITemplateActivity host, int position) {
        // Assumes the content view's first child is the host's root layout and that its second
        // child holds the tab buttons in order, so position 2 is the third tab; another layout
        // would break these casts or indexes.
        ViewGroup root = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) root.getChildAt(1)).getChildAt(position);
    }

    /**
     * Runs the clock and the drawer's slide until it is closed (2 s at most); the close may come
     * from an action handled off the main thread, so real time passes too.
     */
    private static boolean closes(XDrawerLayout drawer) throws InterruptedException {
        // Each round also calls computeScroll so the drawer's scroller advances one step; without
        // it the slide would not move under the paused looper.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        // Reads the drawer's state again instead of trusting the loop count, so a close that lands
        // on the last round still counts.
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void messageTabOpensCreateAccountWhenThereIsNoTemail() throws Exception {
        // No accounts are seeded here, so the host has no temail when its message tab starts.
        CdtpTestSupport.start();
        UITemplateActivity host = Robolectric.buildActivity(UITemplateActivity.class).setup().get();

        assertTrue(shown(host) instanceof BusinessNoticeFragment);
        // The request to create one is seen as the next activity the application started, whose
        // extra names the fragment class that screen hosts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddNewTemailFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void backClosesTheDrawerFirstAndSwitchingTabsReachesThePlugins() throws Exception {
        accounts(A);
        UITemplateActivity host = Robolectric.buildActivity(UITemplateActivity.class).setup().get();
        // Lays out the decor view so the drawer has a size; opening it without animation then
        // marks it open at once.
        layout(host.getWindow().getDecorView());
        XDrawerLayout drawer = (XDrawerLayout) host.findViewById(R.id.notice_drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // While the drawer is open, Back must be consumed (onKeyDown returns true) instead of
        // being left to close the screen.
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(closes(drawer));

        drawer.openDrawer(GravityCompat.START, false);
        // The drawer was reopened just before, so this checks that switching to the third tab
        // shows the account fragment and also closes the drawer.
        tab(host, 2).performClick();
        assertTrue(shown(host) instanceof AccountManagerFragment);
        assertTrue(closes(drawer));
    }
}
