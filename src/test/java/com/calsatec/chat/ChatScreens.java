package com.calsatec.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.push.CdtpTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the chat screen tests: accounts with a default card, opening a screen in its
 * SingleFragmentActivity, finding views and waiting for the action bus.
 */
public final class ChatScreens {

    static final String AMY = "amy@t.email";
    static final String BEN = "ben@t.email";
    static final String CAT = "cat@t.email";

    private ChatScreens() {
    }

    /**
     * A fresh store; every account registered, logged in to the stand-in and given a default card
     * named after it ("Amy"); the first one is the app's own account.
     */
    static void accounts(String... temails) throws Exception {
        CdtpTestSupport.start();
        // the fast-click guard is static: a click of the last test must not swallow this one's
        NoticeFastClickUtils.clearLastClickTime();
        CdtpTestSupport.loggedIn(temails);
        new TmailInitManager().loginSuccess(temails[0]);
        for (String temail : temails) {
            CdtpCard card = new CdtpCard();
            card.setTemail(temail);
            card.setName(temail.substring(0, 1).toUpperCase() + temail.substring(1, temail.indexOf('@')));
            ContactManager.getInstance().createMyCard(card);
        }
    }

    private static final List<ActivityController<SingleFragmentActivity>> OPEN = new ArrayList<>();

    /** Opens the screen as MessageModel.openSingleFragment would; close() destroys it again. */
    static SingleFragmentActivity open(Class<? extends BaseTitleFragment> cls, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
        intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, cls.getName());
        intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS, args);
        ActivityController<SingleFragmentActivity> controller = Robolectric.buildActivity(SingleFragmentActivity.class, intent);
        OPEN.add(controller);
        return controller.setup().get();
    }

    /** Destroys the screens opened by the test, so their action-bus bindings go with them. */
    static void close() {
        for (ActivityController<SingleFragmentActivity> controller : OPEN) {
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", CdtpTestSupport.await(condition));
    }

    /**
     * Lays a list out at 320x400 so that its rows (a header too) exist as child views; the screen's
     * own layout may give the list no height under the title bar.
     */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
    }

    /** Every view with this id under root, in layout order. */
    @SuppressWarnings("unchecked")
    static <T extends View> List<T> all(View root, int id) {
        List<T> found = new ArrayList<>();
        collect(root, id, null, (List<View>) found);
        return found;
    }

    /** The first view of this type under root (depth first), or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, 0, text, found);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    private static void collect(View view, int id, String text, List<View> out) {
        if (text == null ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, text, out);
            }
        }
    }
}
