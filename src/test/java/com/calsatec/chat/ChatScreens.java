package com.calsatec.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.push.CdtpTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the chat screen tests: accounts with a default card, opening a screen in its
 * SingleFragmentActivity, finding views and waiting for the action bus.
 */
final class ChatScreens {

    static final String AMY = "amy@t.email";
    static final String BEN = "ben@t.email";
    static final String CAT = "cat@t.email";

    private ChatScreens() {
    }

    /** A fresh store, the accounts registered and logged in, each with a default card named after it. */
    static void accounts(String... temails) throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(temails);
        for (String temail : temails) {
            new TmailInitManager().loginSuccess(temail);
            CdtpCard card = new CdtpCard();
            card.setTemail(temail);
            card.setName(temail.substring(0, 1).toUpperCase() + temail.substring(1, temail.indexOf('@')));
            ContactManager.getInstance().createMyCard(card);
        }
    }

    static SingleFragmentActivity open(Class<? extends BaseTitleFragment> cls, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
        intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, cls.getName());
        intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS, args);
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", CdtpTestSupport.await(condition));
    }

    /** Every view with this id under root, in layout order. */
    @SuppressWarnings("unchecked")
    static <T extends View> List<T> all(View root, int id) {
        List<T> found = new ArrayList<>();
        collect(root, id, null, (List<View>) found);
        return found;
    }

    /** The first TextView under root showing exactly this text, or null. */
    static TextView text(View root, String text) {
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
