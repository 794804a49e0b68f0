/*
 * Robolectric tests of the session list in TmailSessionActivity. setUp makes A and C the device's
 * temails, and each test sends messages as B before start() builds the activity, lays out its
 * window and takes the list adapter from the fragment's presenter. Tests then check the adapter's
 * data and the laid-out rows, and act through views, the drawer menu, the ActionDispatcher or the
 * presenter. Every count is checked through await.
 */
package com.calsatec.notification.business;

import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsatec.chat.topic.TopicSender;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.notification.view.XDrawerLayout;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.email.t.message.R;
import com.syvero.msgseal.TmailSessionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.calsatec.notification.NoticeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session list of TmailSessionActivity: sessions of the device's temails with
 * their unread counts, read marking, switching to one temail from the drawer, archiving.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    private static final String A_B = A + "#" + B;

    /**
     * Both fields stay null until start() sets them, so each test must call start() before reading
     * them.
     */
    private TmailSessionActivity activity;
    private BusinessNoticeAdapter sessions;

    @Before
    public void setUp() throws Exception {
        // A comes first, so the chat database opens for A. B is not a device temail and only
        // sends.
        accounts(A, C);
    }

    private void start() throws Exception {
        // Messages sent before this line are already stored when the activity loads its list.
        activity = Robolectric.buildActivity(TmailSessionActivity.class).setup().get();
        // Lays the whole window out at 1080x1920 so the list has a size and creates its rows.
        layout(activity.getWindow().getDecorView());
        BusinessNoticeFragment fragment = (BusinessNoticeFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.syvero.msgseal.R.id.fragment_content);
        // sessions is the adapter the presenter returns for this activity; sessionCount and
        // getData read it directly, not the RecyclerView's children.
        sessions = fragment.mPresenter.getAdapter(activity);
    }

    private int sessionCount() {
        return sessions.getItemCount();
    }

    @Test
    public void listShowsSessionsOfAllTemailsWithUnreadAndMarksThemRead() throws Exception {
        // Two messages to A and one to C give two sessions, and A#B has 2 unread.
        send(B, A, "你好");
        send(B, A, "在吗");
        send(B, C, "喂");
        start();
        assertTrue(await(() -> sessionCount() == 2));
        // The test does not fix the order, so A#B is found by id. With exactly two sessions the
        // other one is at 1 - index.
        int index = sessions.getSessionIndex(A_B);
        assertEquals(C + "#" + B, sessions.getData().get(1 - index).getSessionId());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.id_content_view);
        View row = row(list, index);
        TextView bubble = (TextView) row.findViewById(R.id.drag_bubble_corner_mark);
        assertEquals("2", bubble.getText().toString());

        // Tapping the unread bubble marks the session read in the chat database, which is what the
        // test waits for.
        bubble.performClick();
        assertTrue(await(() -> ChatDBManager.getSessionUnreadCount(A_B) == 0));

        // Only checks that the row starts some activity, not which one.
        row.performClick();
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
    }

    @Test
    public void topicSessionShowsUnderItsSubject() throws Exception {
        // B sends a topic with subject "周会" to A, with no other recipients and no content. It must
        // show as one session named by that subject.
        new TopicSender().sendTopic("周会", B, Collections.singletonList(A), Collections.<String>emptyList(),
                Collections.<TopicBody.TopicContentBody>emptyList());
        start();
        assertTrue(await(() -> sessionCount() == 1));
        View row = row((RecyclerView) activity.findViewById(R.id.id_content_view), 0);
        assertEquals("周会", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void drawerSwitchesToOneTemailAndKeepsOtherTemailsOut() throws Exception {
        // The card gives C the display name "小猫", which is the title of C's entry in the drawer
        // menu.
        card(C, "小猫");
        send(B, A, "1");
        send(B, C, "2");
        start();
        assertTrue(await(() -> sessionCount() == 2));

        XDrawerLayout drawer = (XDrawerLayout) activity.findViewById(R.id.notice_drawer_layout);
        // Opened without animation so the menu is there at once.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.notice_navigation);
        BusinessMenuFunctionAdapter items = (BusinessMenuFunctionAdapter) menu.getAdapter();
        // More than 0, because item 0 is another entry. It carries the unread count of both
        // temails, 1 for A plus 1 for C, which makes 2.
        assertTrue(await(() -> indexOf(items, "小猫") > 0));
        assertEquals(2, items.getItem(0).getUnread());

        row(menu, indexOf(items, "小猫")).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        // After the switch only C's session is listed, and the title shows C's card name.
        assertTrue(await(() -> sessionCount() == 1 && C.equals(sessions.getData().get(0).getMyTmail())));
        assertEquals("小猫", ((TextView) activity.findViewById(R.id.tmail_function_title)).getText().toString());

        // New messages to A (from B) and to C (from A, also a device temail) arrive. Only C's new
        // session C#A joins the list, which gives 2, and A's stay out.
        send(B, A, "3");
        send(A, C, "4");
        assertTrue(await(() -> sessionCount() == 2));
        for (int i = 0; i < 2; i++) {
            assertEquals(C, sessions.getData().get(i).getMyTmail());
        }
    }

    @Test
    public void archivedSessionLeavesTheInboxAndShowsUnderArchive() throws Exception {
        send(B, A, "1");
        start();
        assertTrue(await(() -> sessionCount() == 1));

        // Archiving goes through the ActionDispatcher, as the app does. The inbox becomes empty
        // and the empty view shows.
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.sessionArchive(A_B, true));
        assertTrue(await(() -> sessionCount() == 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.session_empty).getVisibility());

        // A panel item is built by hand with the session_flag value and handed to the presenter as
        // if chosen on screen. The list then shows the archived session.
        PanelItem archive = new PanelItem();
        archive.setTitle("归档");
        archive.setArgId("");
        archive.putParamValue("session_flag", "4115");
        BusinessNoticeFragment fragment = (BusinessNoticeFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.syvero.msgseal.R.id.fragment_content);
        fragment.mPresenter.handleCardSelected(activity, archive);
        assertTrue(await(() -> sessionCount() == 1));
        assertTrue(sessions.getData().get(0).isArchived());
    }

    /**
     * Linear search by title. Returns -1 when nothing matches, so the await above also keeps
     * polling while the menu is empty.
     */
    private static int indexOf(BusinessMenuFunctionAdapter items, String title) {
        for (int i = 0; i < items.getItemCount(); i++) {
            if (title.equals(items.getItem(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
