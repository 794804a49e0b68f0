/*
 * Tests SingleFragmentActivity as a fragment host: addFragment on a caller starts an intent, and
 * the test builds that intent into a new host with Robolectric. Each host holds a HostFragment in
 * its container, and the fragment records every callback it gets in its fields for the assertions.
 * host() builds a host straight from the fragment class extra, and fragment() fetches the fragment
 * back from the container id. Robolectric does not route results between activities, so the tests
 * hand each result to the caller with receiveResult.
 */
package com.calsatec.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsatec.chat.ChatScreens;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fragment host: a screen opened with addFragment shows its fragment under its title bar, back
 * presses and page results reach the fragment, and a result comes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleFragmentActivityTest {

    @Test
    public void openedScreenShowsFragmentUnderTitleBar() {
        SingleFragmentActivity caller = host();
        Bundle args = new Bundle();
        args.putString("title", "设置");
        // The arguments are: an empty action, the title bundle, the fragment class, request code
        // 1001 and false for the flag that the last test shows closes other screens.
        SingleFragmentActivity.addFragment(caller, "", args, HostFragment.class, 1001, false);

        Intent started = shadowOf(caller).getNextStartedActivity();
        SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class, started).setup().get();
        HostFragment fragment = fragment(screen);

        NavigationBar bar = (NavigationBar) screen.findViewById(com.tmailview.R.id.tmail_title_bar);
        // The title comes from the "title" argument through onCreateNavigationBarByBuilder.
        assertNotNull(ChatScreens.text(bar, "设置"));
        View content = ChatScreens.text(screen.getWindow().getDecorView(), "内容");
        // The view made by onCreateContentView is kept as mContentView and placed directly inside
        // main_layout_container.
        assertSame(fragment.mContentView, content);
        assertEquals(com.tmailview.R.id.main_layout_container, ((View) content.getParent()).getId());
        // setup() takes the screen through its lifecycle far enough for onShow to run.
        assertTrue(fragment.shown);
    }

    @Test
    public void backAndPageResultsGoToFragment() {
        SingleFragmentActivity screen = host();
        HostFragment fragment = fragment(screen);

        // When the fragment's onBackPress returns true the host stays open; when it returns false
        // the host goes on to finish.
        fragment.consumeBack = true;
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        fragment.consumeBack = false;
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        Intent pick = new Intent("test.PICK");
        screen.startActivityForResult(pick, 42);
        // The host passes the result on to the fragment's onActivityResult with the same request
        // code 42 and the same data intent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", "/a.jpg"));
        assertEquals(42, fragment.requestCode);
        assertEquals("/a.jpg", fragment.data.getStringExtra("path"));
    }

    @Test
    public void resultComesBackToCallerUnderItsAction() {
        SingleFragmentActivity caller = host();
        SingleFragmentActivity.addFragment(caller, "RESET_NICK_NAME_ACTION", null, HostFragment.class, 1001, false);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        SingleFragmentActivity callee = Robolectric.buildActivity(SingleFragmentActivity.class, started.intent).setup().get();

        // The callee reports a result under its action tag. After it finishes, its result code and
        // intent are passed back to the caller by hand, and the caller's fragment gets the tag and
        // message through onFragmentResult.
        callee.onFragmentResult("RESET_NICK_NAME_ACTION", "新昵称");
        callee.finish();
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());

        assertEquals("RESET_NICK_NAME_ACTION", fragment(caller).resultTag);
        assertEquals("新昵称", fragment(caller).result);
    }

    @Test
    public void clearFlagClosesOtherScreensAndNoResultMeansNoCallback() {
        SingleFragmentActivity first = host();
        SingleFragmentActivity second = host();
        SingleFragmentActivity.addFragment(second, "ACTION", null, HostFragment.class, 1001, false);
        ShadowActivity.IntentForResult started = shadowOf(second).getNextStartedActivityForResult();
        // the opened screen is left without setting a result
        shadowOf(second).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(fragment(second).resultTag);

        // With the flag set to true and only the application context as caller, both open hosts
        // finish.
        SingleFragmentActivity.addFragment(first.getApplicationContext(), "", null, HostFragment.class, 1002, true);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    private static SingleFragmentActivity host() {
        // The host reads the fragment class by name from this extra.
        Intent intent = new Intent().putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, HostFragment.class.getName());
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    private static HostFragment fragment(SingleFragmentActivity activity) {
        return (HostFragment) activity.getSupportFragmentManager().findFragmentById(com.tmailview.R.id.single_fragment_container);
    }

    /**
     * A test-only screen: a title from its arguments and one line of content.
     */
    public static class HostFragment extends BaseTitleFragment {
        boolean shown;
        boolean consumeBack;
        String resultTag;
        Object result;
        int requestCode;
        Intent data;

        @Override
        protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
            // Null arguments, as in the result tests, give an empty title.
            return builder.setType(NavigationBuilder.TYPE_BACK_TITLE).setTitle(getArguments() != null ? getArguments().getString("title") : "");
        }

        @Override
        public View onCreateContentView() {
            TextView text = new TextView(getContext());
            text.setText("内容");
            return text;
        }

        @Override
        public void onShow() {
            super.onShow();
            shown = true;
        }

        @Override
        public boolean onBackPress() {
            return consumeBack;
        }

        @Override
        public void onFragmentResult(String tag, Object msg) {
            resultTag = tag;
            result = msg;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }
}
