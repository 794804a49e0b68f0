/*
 * Checks that the group member screen, opened by A for the group, lists a member who joined before
 * it opened and later adds one who joins while it is open. The test logs in three users, registers
 * a group created by A, invites B and C, and lets only B accept. It then opens the fragment and
 * reads its GridView. Finally C accepts and the test waits for C to appear in that grid.
 */
package com.calsatec.chat.view;

import android.os.Bundle;
import android.widget.GridView;

import com.calsatec.chat.ChatScreens;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.NoticeTestSupport;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.push.CdtpTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The group member screen follows its group: the group server's member events reach it through
 * MessageDocker's session listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersNoticeTest {

    private static final String A = "amy@t.email";
    private static final String B = "ben@t.email";
    private static final String C = "cat@t.email";
    private static final String GROUP = "g.crew@t.email";

    /**
     * Scans every adapter position and compares each item's tmail with equals, so an empty grid
     * gives false; each item is cast to TmailDetail, so any other item type throws.
     */
    private static boolean shows(GridView grid, String temail) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (temail.equals(((TmailDetail) grid.getItemAtPosition(i)).getTmail())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void memberWhoJoinsShowsUpOnTheOpenMemberScreen() throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(A, B, C);
        new TmailInitManager().loginSuccess(A);
        // The database is set up for A, the user whose screen is opened below.
        ChatDBManager.initDbManger(A);
        TNPGroupChat group = new TNPGroupChat();
        group.setGroupTmail(GROUP);
        group.setCreatorTmail(A);
        GroupChatManager.getInstance().registerGroup(group);
        ArrayList<TNPGroupChatMember> invitees = new ArrayList<>();
        for (String temail : Arrays.asList(B, C)) {
            TNPGroupChatMember member = new TNPGroupChatMember();
            member.setMemberTmail(temail);
            invitees.add(member);
        }
        GroupChatManager.getInstance().inviteUsersToGroup(A, GROUP, invitees);
        // Only B accepts here, so C stays an invitee; that is what makes the later check that C is
        // absent meaningful.
        GroupChatManager.getInstance().replyJoinGroupInvitation(B, GROUP, true, null, "Ben");

        Bundle args = new Bundle();
        args.putString("myTmail", A);
        args.putString("talkerTmail", GROUP);
        // The arguments open the screen as A looking at the group, and the grid is taken from the
        // fragment's view tree.
        final GridView grid = ChatScreens.first(NoticeTestSupport.open(ChatGroupMembersFragment.class, args).getView(), GridView.class);
        assertTrue(shows(grid, B));
        assertFalse(shows(grid, C));

        GroupChatManager.getInstance().replyJoinGroupInvitation(C, GROUP, true, null, "Cat");
        // C's acceptance reaches the already open screen as an event, so the check is passed to
        // await as a condition instead of being asserted at once.
        assertTrue(CdtpTestSupport.await(() -> shows(grid, C)));
    }
}
