/*
 * Helpers for Robolectric tests that drive the app's router and inspect what it opened. call opens
 * a route under the fixed scheme "toon" and records the resolution or rejection into a fresh
 * RouteCall. It then drains the main looper so callbacks posted there have run before it returns.
 * screen takes the activity a caller started, checks which fragment class it carries and builds
 * it, and fragment fetches that fragment by its tag.
 */
package com.syvero.vcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.common.SingleFragmentActivity;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * One route call as the app makes it (AndroidRouter.open(scheme, host, path, params).call), with
 * what it resolved or rejected; and the screen a call opened.
 */
public final class RouteCall {

    /**
     * Filled in by call: value and resolved come from the Resolve callback, error from Reject. If
     * neither runs before the looper idles, resolved stays false and both stay null.
     */
    public Object value;
    public Exception error;
    public boolean resolved;

    public static RouteCall call(String host, String path, Object... kv) {
        final RouteCall result = new RouteCall();
        AndroidRouter.open("toon", host, path, params(kv)).call(new Resolve<Object>() {
            @Override
            public void call(Object v) {
                result.resolved = true;
                result.value = v;
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                result.error = e;
            }
        });
        // Without this idle, callbacks posted to the main looper would run only after the return,
        // and the result would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The route parameters from name, value pairs. */
    public static Map<String, Object> params(Object... kv) {
        Map<String, Object> params = new HashMap<>();
        // Reads the arguments two at a time, so ("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException, a non-String name throws ClassCastException, and
        // a repeated name keeps the later value.
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        return params;
    }

    public static Activity activity() {
        // A bare activity taken through setup, usable as the from of screen or as the caller a
        // route needs.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The SingleFragmentActivity that from started, set up, with its fragment of class expected.
     */
    public static SingleFragmentActivity screen(Activity from, Class<?> expected) {
        // Takes the next intent from the shadow's queue of started activities, so each call uses
        // up one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        assertEquals(expected.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
    }

    /**
     * The first TextView under root whose text contains text, or null.
     */
    public static TextView findText(View root, String text) {
        // Depth-first, in child order: a view is checked before its children, and the first match
        // ends the search.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T fragment(SingleFragmentActivity screen) {
        // An unchecked cast, so a wrong T fails only where the caller assigns it. The result is
        // null if no fragment has this tag.
        return (T) screen.getSupportFragmentManager().findFragmentByTag("single_fragment");
    }
}
