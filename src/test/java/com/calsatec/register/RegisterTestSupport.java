package com.calsatec.register;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.sdk.push.CdtpTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the onboarding tests: screens in their hosts, the next screen the app opens, the
 * activation code the server sent, toasts.
 */
final class RegisterTestSupport {

    private RegisterTestSupport() {
    }

    /** Starts host with intent and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T show(Class<? extends FragmentActivity> host, Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(host, intent).setup().get();
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Waits for the app to start an activity (by fragment class, action or activity class) and returns its intent. */
    static Intent started(final String fragmentClassOrAction) throws Exception {
        final Intent[] found = new Intent[1];
        assertTrue(fragmentClassOrAction + " was not opened", CdtpTestSupport.await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (fragmentClassOrAction.equals(i.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS))
                        || fragmentClassOrAction.equals(i.getAction())
                        || i.getComponent() != null && fragmentClassOrAction.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    static Intent started(Class<? extends Fragment> fragment) throws Exception {
        return started(fragment.getName());
    }

    /** The input of the code view, where the keyboard types. */
    static EditText codeInput(IdentifyCodeView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof EditText) {
                return (EditText) view.getChildAt(i);
            }
        }
        throw new AssertionError("no input in the code view");
    }

    static void assertToast(final String text) throws Exception {
        assertTrue("no toast " + text, CdtpTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }
}
