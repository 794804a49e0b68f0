/*
 * Opens the notification "more" panel and the temail settings screen under Robolectric, with
 * accounts A and C on the device. The panel must show its grid and the assistant's unread bubble,
 * clear the bubble when the assistant is opened, and start the local search screen. The settings
 * list must show each temail by its card name when it has one, and otherwise by its address. The
 * certificate tip must stay visible until the backup succeeds. The key-manager row must open the
 * backup module again after the screen is paused and resumed.
 */
package com.calsatec.notification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.notification.noticemore.NoticeMoreFragment;
import com.calsatec.notification.search.localsearch.TmailSearchFragment;
import com.calsatec.notification.setting.TmailSettingFragment;
import com.calsatec.notification.utils.NoticeCommonUtil;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.services.NativeApiServices;
import com.email.t.message.R;
import com.syvero.assistant.presenter.AssistantProvider;
import com.syvero.tebackup.TeBackupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static com.calsatec.notification.NoticeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "more" panel and the settings screen with the certificate-backup tip and the
 * key-manager row.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreensTest {

    @Before
    public void setUp() throws Exception {
        accounts(A, C);
    }

    @Test
    public void morePanelShowsGridAndAssistantAndOpensSearch() throws Exception {
        // The assistant session id is the account and the assistant temail joined by "#", and the
        // session is given 3 unread messages for the bubble.
        CTNSession assistant = new CTNSession();
        assistant.setSessionId(A + "#" + AssistantProvider.ASSISTANT_TMAIL);
        assistant.setMyTmail(A);
        assistant.setTalkerTmail(AssistantProvider.ASSISTANT_TMAIL);
        assistant.setUnreadCount(3);
        NativeApiServices.ChatServer.saveSession(assistant);
        Bundle args = new Bundle();
        args.putString(NoticeMoreFragment.CURRENT_TEMAIL, A);
        NoticeMoreFragment more = open(NoticeMoreFragment.class, args);
        View root = more.getView();

        // The grid must offer five entries.
        assertEquals(5, ((GridView) root.findViewById(R.id.notice_more_grid_view)).getAdapter().getCount());
        TextView bubble = (TextView) root.findViewById(R.id.drag_bubble_corner_mark);
        assertEquals("3", bubble.getText().toString());
        // Opening the assistant must hide the bubble, which may happen later, so the check polls.
        root.findViewById(R.id.notice_more_assistant_layout).performClick();
        assertTrue(await(() -> bubble.getVisibility() == View.GONE));

        root.findViewById(R.id.notice_more_search_layout).performClick();
        Intent next;
        // Other activities may have been started first, so intents are skipped until the search
        // fragment appears. A null intent ends the loop, and the read below then fails.
        do {
            next = shadowOf(more.getActivity()).getNextStartedActivity();
        } while (next != null && !TmailSearchFragment.class.getName()
                .equals(next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS)));
        Bundle searchArgs = next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        assertEquals(1000, searchArgs.getInt("a_search_type"));
    }

    @Test
    public void settingsListTemailsByNameAndTipUntilCertificateIsBackedUp() throws Exception {
        // C gets a card named "小猫" and registers, which should show the certificate tip.
        card(C, "小猫");
        NoticeCommonUtil.registerOrActivation(C);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, TmailSettingFragment.class.getName());
        ActivityController<SingleFragmentActivity> host = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
        // The settings fragment is the host activity's first fragment.
        TmailSettingFragment settings = (TmailSettingFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) settings.getView().findViewById(R.id.rcv_tmail_setting_cardlist);
        // The list loads asynchronously, with one row each for A and C.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2));
        String names = text(row(list, 0)) + text(row(list, 1));
        // C must be shown by its card name and A, which has no card, by its address.
        assertTrue(names, names.contains("小猫") && names.contains(A));
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.session_secret_tip_icon).getVisibility());

        // Once C's certificate backup succeeds, the tip must no longer be shown.
        NoticeCommonUtil.makeCertSuccess(Collections.singletonList(C));
        assertFalse(NoticeCommonUtil.showCertTip());

        // the key-manager row opens the backup module's page; back from it, the rows work again
        View keyManager = settings.getView().findViewById(R.id.setting_cp_manager);
        keyManager.performClick();
        assertEquals(TeBackupActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming, then idling the main looper for one second, brings the screen back
        // before the row is clicked a second time.
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        keyManager.performClick();
        assertEquals(TeBackupActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the card-name text of one settings row.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_item_tmail_card_name)).getText().toString();
    }
}
