package com.calsatec.sdk.push;

import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.services.NativeApiServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sending through MsgSender from one account of this machine to another: storage, ack, delivery
 * to the other account's session and its listeners, unread counting, revoke, replies, offline
 * delivery, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDeliveryTest {

    private static final String A = "amy@t.email";
    private static final String B = "ben@temail.com";
    private static final String SID_A = A + "#" + B;
    private static final String SID_B = B + "#" + A;

    private final CdtpTestSupport.ChatEvents events = new CdtpTestSupport.ChatEvents();

    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(A, B);
        MsgSender.addChatServerListener(events);
        ChatDBManager.initDbManger(A);
    }

    @After
    public void tearDown() {
        NativeApiServices.ChatServer.removeListener(events);
    }

    @Test
    public void textReachesTheOtherAccountStoredAckedAndUnread() {
        TNMessage hello = CdtpTestSupport.text(A, B, "你好");
        assertEquals(0, MsgSender.sendMessage(hello).getErrorCode());

        assertEquals(Arrays.asList("ack 0", "recv " + SID_B), events.log);
        CTNMessage got = events.received.get(0);
        assertEquals(hello.getMsgId(), got.getMsgId());
        assertEquals(0, got.isMyMsg());
        assertEquals("你好", ((CommonBody.TextBody) got.getMsgBody()).getText());

        CTNMessage mine = ChatDBManager.getMessage(SID_A, hello.getMsgId());
        assertEquals(1, mine.getSendStatus());
        assertEquals(1, mine.getSeqId());
        CTNSession ofB = ChatDBManager.getSessionList(B, true).get(0);
        assertEquals(SID_B, ofB.getSessionId());
        assertEquals(A, ofB.getTalkerTmail());
        assertEquals(1, ofB.getUnreadCount());
        assertEquals("你好", ofB.getLastMsg());
        assertEquals(0, ChatDBManager.getSessionList(A, true).get(0).getUnreadCount());
    }

    @Test
    public void unreadCountsOnlyWhileTheReceiverIsOutsideTheSession() {
        MsgSender.sendMessage(CdtpTestSupport.text(A, B, "1"));
        MsgSender.sendMessage(CdtpTestSupport.text(A, B, "2"));
        assertEquals(2, ChatDBManager.getSessionUnreadCount(SID_B));
        // the reply of B does not count for B, and counts once for A
        MsgSender.sendMessage(CdtpTestSupport.text(B, A, "3"));
        assertEquals(2, ChatDBManager.getSessionUnreadCount(SID_B));
        assertEquals(1, ChatDBManager.getSessionUnreadCount(SID_A));

        NativeApiServices.ChatServer.enterSession(SID_B);
        MsgSender.sendMessage(CdtpTestSupport.text(A, B, "4"));
        assertEquals(0, ChatDBManager.getSessionUnreadCount(SID_B));
        NativeApiServices.ChatServer.quitSession(SID_B);
        MsgSender.sendMessage(CdtpTestSupport.text(A, B, "5"));
        assertEquals(1, ChatDBManager.getSessionUnreadCount(SID_B));
        assertEquals(2, NativeApiServices.ChatServer.getTotalUnreadCount());
    }

    @Test
    public void senderRevokesBothCopiesAndTheReceiverIsTold() {
        TNMessage hello = CdtpTestSupport.text(A, B, "oops");
        MsgSender.sendMessage(hello);
        CTNMessage copyOfB = events.received.get(0);
        assertFalse(MsgSender.revokeMessage(copyOfB));

        assertTrue(MsgSender.revokeMessage(hello));
        assertEquals("revoked " + SID_B, events.log.get(events.log.size() - 1));
        assertEquals(2, ChatDBManager.getMessage(SID_A, hello.getMsgId()).getStatus());
        assertEquals(2, ChatDBManager.getMessage(SID_B, hello.getMsgId()).getStatus());
    }

    @Test
    public void replyGoesToTheReplyListAndConversationKeepsItsOrder() {
        TNMessage first = CdtpTestSupport.text(A, B, "first");
        MsgSender.sendMessage(first);
        MsgSender.sendMessage(CdtpTestSupport.text(B, A, "second"));
        TNMessage reply = CdtpTestSupport.text(B, A, "re: first");
        reply.setParentMsgId(first.getMsgId());
        assertEquals(0, MsgSender.sendMessage(reply).getErrorCode());

        List<CTNMessage> conversation = ChatDBManager.getMessages(SID_A, null, 20, true);
        assertEquals(2, conversation.size());
        assertEquals(first.getMsgId(), conversation.get(0).getMsgId());
        List<CTNMessage> replies = ChatDBManager.getReplyList(false, SID_A, first.getMsgId(), "", 20);
        assertEquals(reply.getMsgId(), replies.get(0).getMsgId());
        // the session shows the last message of the conversation, not the reply
        assertEquals("second", ChatDBManager.getSession(SID_A).getLastMsg());
    }

    @Test
    public void offlineReceiverGetsTheMessageAtItsNextLogin() {
        MsgSender.loginOut(B);
        MsgSender.sendMessage(CdtpTestSupport.text(A, B, "later"));
        assertEquals(Arrays.asList("ack 0"), events.log);

        MsgSender.login(B);
        assertEquals(Arrays.asList("ack 0", "offline 1"), events.log);
        assertEquals("later", ((CommonBody.TextBody) events.received.get(0).getMsgBody()).getText());
    }

    @Test
    public void refusedSendsAreKeptAsFailed() {
        TNMessage toNobody = CdtpTestSupport.text(A, "nobody@t.email", "hi");
        CdtpError error = MsgSender.sendMessage(toNobody);
        assertEquals(404, error.getErrorCode());
        assertEquals(Arrays.asList("ack 404"), events.log);
        assertEquals(2, ChatDBManager.getMessage(A + "#nobody@t.email", toNobody.getMsgId()).getSendStatus());

        MsgSender.loginOut(A);
        assertEquals(401, MsgSender.sendMessage(CdtpTestSupport.text(A, B, "hi")).getErrorCode());
    }

    @Test
    public void updateSessionShowsTheNewCardOfTheTalker() {
        MsgSender.sendMessage(CdtpTestSupport.text(A, B, "hi"));
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Ben Li\r\nPHOTO:file:///ben.png\r\nEND:VCARD\r\n";
        assertTrue(MsgSender.updateSession(SID_A, card));
        assertEquals("Ben Li", ChatDBManager.getSession(SID_A).getTitle());
        assertFalse(MsgSender.updateSession("no#session", card));
    }
}
