package com.calsatec.sdk.push;

import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.chat.ChatDBManager;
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
 * to the other account's session and its listeners, revoke, replies, a refused send kept as
 * failed, and the talker's new card.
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
    public void textReachesTheOtherAccountStoredAndAcked() {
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
        assertEquals("你好", ofB.getLastMsg());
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
    public void refusedSendIsKeptAsFailed() {
        TNMessage toNobody = CdtpTestSupport.text(A, "nobody@t.email", "hi");
        MsgSender.sendMessage(toNobody);
        assertEquals(2, ChatDBManager.getMessage(A + "#nobody@t.email", toNobody.getMsgId()).getSendStatus());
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
