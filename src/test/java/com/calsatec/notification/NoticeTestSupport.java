package com.calsatec.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.business.BusinessNoticeFragment;
import com.calsatec.notification.business.BusinessNoticeHelper;
import com.calsatec.notification.utils.NoticeMenuUtils;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Setup of the notification tests: accounts of this machine (some of them "mine", i.e. logged in
 * on the device), messages between them through MsgSender, and screens opened in their hosts.
 */
public final class NoticeTestSupport {

    public static final String A = "amy@t.email";
    public static final String B = "ben@temail.com";
    public static final String C = "cat@t.email";

    private NoticeTestSupport() {
    }

    /**
     * A, B and C exist and are connected; the given ones are the device's own temails.
     */
    public static void accounts(String... mine) throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(A, B, C);
        for (String temail : mine) {
            new TmailInitManager().loginSuccess(temail);
        }
        ChatDBManager.initDbManger(mine[0]);
        BusinessNoticeHelper.mPreLoadCache = null;
        BusinessNoticeFragment.mNeedLoadSession = false;
        NoticeMenuUtils.temailStatus.clear();
    }

    public static void send(String from, String to, String text) {
        assertEquals(0, MsgSender.sendMessage(CdtpTestSupport.text(from, to, text)).getErrorCode());
    }

    /** Gives temail a default card named name (its display name). */
    public static void card(String temail, String name) {
        CdtpCard card = new CdtpCard();
        card.setTemail(temail);
        card.setName(name);
        assertTrue(ContactManager.getInstance().createMyCard(card) > 0);
    }

    public static void contact(String my, String temail, String name) {
        CdtpContact contact = new CdtpContact();
        contact.setMyTemail(my);
        contact.setTemail(temail);
        contact.setName(name);
        assertEquals(0, ContactManager.getInstance().createContact(contact).getErrorCode());
    }

    /** Opens fragmentClass with args in its host and returns the fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(Class<T> fragmentClass, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (args != null) {
            intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS, args);
        }
        FragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        return (T) host.getSupportFragmentManager().getFragments().get(0);
    }

    /** Measures and lays out view on a phone-sized screen, so lists create their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row view of list at position (after a layout). */
    public static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static boolean await(Callable<Boolean> cond) throws Exception {
        return CdtpTestSupport.await(cond);
    }
}
