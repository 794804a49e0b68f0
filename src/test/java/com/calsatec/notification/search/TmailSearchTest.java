/*
 * Tests of search. Each test opens TmailSearchFragment in its host with a Bundle whose
 * a_search_type selects the kind of search, types a keyword and reads the result adapter. setUp
 * makes A the only device temail, so B's messages form the session A#B. The chat test follows
 * "more" into TmailCloudsSearchFragment, builds its host from the started intent, and pages
 * through all matches by laying out its list.
 */
package com.calsatec.notification.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.notification.adapter.TmailSearchAdapter;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.notification.search.cloudsearch.TmailCloudsSearchFragment;
import com.calsatec.notification.search.localsearch.TmailSearchFragment;
import com.email.t.message.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.calsatec.notification.NoticeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search: contacts and sessions from the session page; a chat's messages, the newest 20
 * locally and all of them page by page under "more".
 */
@RunWith(RobolectricTestRunner.class)
public class TmailSearchTest {

    @Before
    public void setUp() throws Exception {
        // Only A is a device temail, so every session here is A#B.
        accounts(A);
    }

    /**
     * Setting the text is the only trigger the tests use; there is no submit. Callers then wait on
     * the returned adapter.
     */
    private static TmailSearchAdapter type(TmailSearchFragment search, String keyword) {
        ((EditText) search.getView().findViewById(R.id.notice_search_input)).setText(keyword);
        return (TmailSearchAdapter) ((RecyclerView) search.getView().findViewById(R.id.notice_search_result)).getAdapter();
    }

    @Test
    public void sessionPageSearchFindsContactAndSessionGroups() throws Exception {
        // The contact name "小白" is the keyword, so both the contact and its session with A match.
        contact(A, B, "小白");
        send(B, A, "你好");
        Bundle args = new Bundle();
        args.putInt("a_search_type", 1000);
        TmailSearchAdapter result = type(open(TmailSearchFragment.class, args), "小白");

        // Two rows, one per group. Contact (type 1004) comes first, then session (type 1002), and
        // each is the first row of its own group.
        assertTrue(await(() -> result.getItemCount() == 2));
        TmailSearchBean contact = result.getPositionBean(0);
        TmailSearchBean session = result.getPositionBean(1);
        assertEquals(1004, contact.getSearchType());
        assertEquals(B, contact.getTalkerTemail());
        assertEquals(1002, session.getSearchType());
        assertEquals(A + "#" + B, session.getSession().getSessionId());
        assertTrue(contact.isFirst() && session.isFirst());
    }

    @Test
    public void sessionWithoutTitleShowsItsAddressRow() throws Exception {
        // B has no contact or card, so the session's title falls back to B's address, and the row
        // shows the address line too.
        send(B, A, "你好");
        Bundle args = new Bundle();
        args.putInt("a_search_type", 1000);
        TmailSearchFragment search = open(TmailSearchFragment.class, args);
        // "ben" matches only part of B's address.
        TmailSearchAdapter result = type(search, "ben");
        assertTrue(await(() -> result.getItemCount() == 1));
        assertEquals(B, result.getPositionBean(0).getTitle());
        View address = row((RecyclerView) search.getView().findViewById(R.id.notice_search_result), 0)
                .findViewById(R.id.tv_tmail_search_result_address);
        assertTrue(address.isShown());
        assertEquals(B, ((TextView) address).getText().toString());
    }

    @Test
    public void chatSearchShowsNewest20AndMorePagesThroughAll() throws Exception {
        // 25 matches. The 2 ms sleep gives each message its own time, so the newest-first order is
        // fixed and "会议24" comes first.
        for (int i = 0; i < 25; i++) {
            send(B, A, "会议" + i);
            Thread.sleep(2); // each its own time, as the newest-first order needs
        }
        // A message without the keyword, which must not be counted.
        send(B, A, "无关");
        Bundle args = new Bundle();
        // These args pin the search to one chat: my temail, the talker and the session id.
        args.putInt("a_search_type", 1001);
        args.putString("a_my_temail", A);
        args.putString("a_talker_temail", B);
        args.putString("a_session_id", A + "#" + B);
        TmailSearchFragment search = open(TmailSearchFragment.class, args);
        TmailSearchAdapter local = type(search, "会议");
        // Local search keeps only the newest 20 of the 25 matches, so "more" is shown.
        assertTrue(await(() -> local.getItemCount() == 20));
        assertTrue(local.getPositionBean(0).getMessage().getContent().contains("会议24"));

        View more = search.getView().findViewById(R.id.notice_search_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // "more" starts a new SingleFragmentActivity. The test builds that host itself from the
        // captured intent.
        Intent next = shadowOf(search.getActivity()).getNextStartedActivity();
        assertEquals(TmailCloudsSearchFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));

        SingleFragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class, next).setup().get();
        TmailCloudsSearchFragment clouds = (TmailCloudsSearchFragment) host.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) clouds.getView().findViewById(R.id.notice_list_recycler);
        // The first page holds 20. A layout loads the next page and makes 20 + 5 = 25. The second
        // layout and the pause check that no further page or duplicate rows are added.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 20));
        layout(list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 25));
        layout(list);
        Thread.sleep(100);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 25));

        // a message the other side sent opens the chat with that side
        row(list, 0).findViewById(R.id.rl_tmail_search_result_item_info).performClick();
        // Row 0 was sent by B, so the chat it opens has B as talkerTmail.
        Bundle chat = shadowOf(host).getNextStartedActivity().getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        assertEquals(B, chat.getString("talkerTmail"));
    }
}
