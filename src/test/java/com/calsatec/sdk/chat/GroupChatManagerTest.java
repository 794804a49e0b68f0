package com.calsatec.sdk.chat;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.listener.IGroupListener;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;
import com.calsatec.sdk.services.NativeApiServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A group's life through GroupChatManager: create, invite and accept, a group message reaching
 * the members' group sessions, leave, and the owner-only rules.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatManagerTest {

    private static final String OWNER = "amy@t.email";
    private static final String MEMBER = "ben@t.email";
    private static final String GROUP = "g.friends@t.email";

    private final List<String> log = new ArrayList<>();
    private final CdtpTestSupport.ChatEvents chat = new CdtpTestSupport.ChatEvents();
    private final IGroupListener listener = new IGroupListener() {
        public void onRecvInvitation(String groupId, String invitor, String groupName) {
            log.add("invited " + groupId + " by " + invitor);
        }

        public void onRecvAcception(String groupId, String groupName, String invitee) {
            log.add("accepted " + invitee);
        }

        public void onRecvDeclination(String groupId, String groupName, String invitee) {
        }

        public void onRecvJoinApplication(String groupId, String groupName, String applicant, String msgcontent) {
        }

        public void onRecvJoinRejection(String groupId, String reason, String groupName) {
        }

        public void onRecvJoinApproval(String groupId, String groupName, String inviteePubKey) {
        }

        public void onGroupDisbanded(String sessionId, String groupId, String whoDisbands) {
            log.add("disbanded " + sessionId);
        }

        public void onCreateGroup(String groupId, String sessionId) {
            log.add("created " + sessionId);
        }

        public void onNewMemberJoinGroup(String groupId, String pubKey, String sessionId, CTNMessage msg) {
        }

        public void onLeaveGroup(String groupTmail, String requestTmail, String ownerTmail, CTNMessage msg) {
            log.add("left " + requestTmail + " seen by " + ownerTmail);
        }

        public void onKickedOutOfGroup(String groupTmail, String tmail, String ownerTmail, CTNMessage sysMsg) {
        }

        public void onReceiveGroupCardUpdated(String groupId, String whoCreate, String whoUpdated, CTNMessage msg) {
        }
    };

    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(OWNER, MEMBER);
        MsgSender.addGroupServerListener(listener);
        MsgSender.addChatServerListener(chat);
        TNPGroupChat group = new TNPGroupChat();
        group.setGroupTmail(GROUP);
        group.setGroupName("朋友");
        group.setCreatorTmail(OWNER);
        assertEquals(0, GroupChatManager.getInstance().registerGroup(group).getErrorCode());
    }

    @After
    public void tearDown() {
        NativeApiServices.GroupServer.removeListener(listener);
        NativeApiServices.ChatServer.removeListener(chat);
    }

    private void inviteAndAccept() {
        TNPGroupChatMember ben = new TNPGroupChatMember();
        ben.setMemberTmail(MEMBER);
        ArrayList<TNPGroupChatMember> invitees = new ArrayList<>();
        invitees.add(ben);
        assertEquals(0, GroupChatManager.getInstance().inviteUsersToGroup(OWNER, GROUP, invitees).getErrorCode());
        assertEquals(1, GroupChatManager.getInstance().getGroupInvitingMembersFromLocal(OWNER, GROUP).size());
        assertFalse(GroupChatManager.getInstance().isMyJoinedGroup(MEMBER, GROUP));
        assertEquals(0, GroupChatManager.getInstance().replyJoinGroupInvitation(MEMBER, GROUP, true, null, "Ben").getErrorCode());
    }

    @Test
    public void invitedMemberJoinsAndGetsGroupMessages() {
        inviteAndAccept();
        assertEquals("[created " + OWNER + "#" + GROUP + ", invited " + GROUP + " by " + OWNER + ", accepted " + MEMBER + "]",
                log.toString());
        assertTrue(GroupChatManager.getInstance().isMyJoinedGroup(MEMBER, GROUP));
        assertEquals(2, GroupChatManager.getInstance().getGroupInfoFromLocal(MEMBER, GROUP).getMembers().size());

        CommonBody.TextBody body = new CommonBody.TextBody();
        body.setText("大家好");
        TNMessage hello = new TNMessage.Builder(1, OWNER, GROUP, null).content(body).build();
        assertEquals(0, MsgSender.sendMessage(hello).getErrorCode());
        CTNMessage got = chat.received.get(0);
        assertEquals(MEMBER + "#" + GROUP, got.getSessionId());
        assertEquals(OWNER, got.getFrom());
        assertEquals(1, NativeApiServices.ChatServer.getUnreadCount(MEMBER + "#" + GROUP));
    }

    @Test
    public void onlyTheOwnerDisbandsAndMembersLeave() {
        inviteAndAccept();
        assertEquals(403, GroupChatManager.getInstance().disbandGroup(MEMBER, "", GROUP).getErrorCode());
        assertEquals(403, GroupChatManager.getInstance().leaveGroup(OWNER, GROUP).getErrorCode());

        log.clear();
        assertEquals(0, GroupChatManager.getInstance().leaveGroup(MEMBER, GROUP).getErrorCode());
        assertEquals("[left " + MEMBER + " seen by " + OWNER + "]", log.toString());
        assertNull(GroupChatManager.getInstance().getGroupInfoFromLocal(MEMBER, GROUP));
        assertEquals(403, MsgSender.sendMessage(new TNMessage.Builder(1, MEMBER, GROUP, null).build()).getErrorCode());

        assertEquals(0, GroupChatManager.getInstance().disbandGroup(OWNER, "", GROUP).getErrorCode());
        assertNull(GroupChatManager.getInstance().getGroupInfoFromServer(OWNER, GROUP));
    }
}
