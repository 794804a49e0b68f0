/*
 * Each test opens a new store with three logged-in accounts, sends text messages through MsgSender
 * with chosen timestamps, and then checks what ChatDBManager returns. Session ids have the form
 * "owner#peer", so one conversation is B#A on the receiver's side and A#B on the sender's side.
 * Each side has its own rows: the revoke test shows that each side can see different messages. The
 * unread check polls with CdtpTestSupport.await because the read status can change after
 * setSessionReadStatus returns.
 */
package com.calsatec.sdk.chat;

import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;
import com.calsatec.sdk.services.NativeApiServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local store as the app reads it through ChatDBManager: the session list (order, top,
 * archive, unread, delete) and the message pages (order, paging, hidden rows).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDBManagerTest {

    /**
     * initDbManger is opened for A, yet the tests also read B's sessions and messages from the
     * same store, so the store holds data for every logged-in account.
     */
    private static final String A = "amy@t.email";
    private static final String B = "ben@t.email";
    private static final String C = "cat@t.email";

    /**
     * start() must run before the logins because it points the app context at this test's
     * Application, which gives each test a new store.
     */
    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(A, B, C);
        assertTrue(ChatDBManager.initDbManger(A));
    }

    /**
     * The timestamp is set before sending so the ordering tests control the order. Asserting error
     * code 0 makes a failed send stop the test here, not at a later ordering check.
     */
    private static TNMessage send(String from, String to, String text, long time) {
        TNMessage m = CdtpTestSupport.text(from, to, text);
        m.setTimestamp(time);
        assertEquals(0, MsgSender.sendMessage(m).getErrorCode());
        return m;
    }

    /**
     * Every body is cast to TextBody, so this only works on pages that hold only text messages;
     * any other body throws ClassCastException.
     */
    private static List<String> texts(List<CTNMessage> list) {
        List<String> texts = new ArrayList<>();
        for (CTNMessage m : list) {
            texts.add(((CommonBody.TextBody) m.getMsgBody()).getText());
        }
        return texts;
    }

    /**
     * Keeps the order that getSessionList returns, because the tests compare that order as a
     * string.
     */
    private static List<String> sessionIds(String temail) {
        List<String> ids = new ArrayList<>();
        for (CTNSession s : ChatDBManager.getSessionList(temail, true)) {
            ids.add(s.getSessionId());
        }
        return ids;
    }

    @Test
    public void sessionListOrderTopArchiveUnreadAndDelete() throws Exception {
        send(A, B, "from amy", 1000);
        send(C, B, "from cat", 2000);
        final String withA = B + "#" + A;
        String withC = B + "#" + C;
        // Cat's message at 2000 is newer than Amy's at 1000, so B#C comes before B#A: sessions are
        // listed newest first.
        assertEquals("[" + withC + ", " + withA + "]", sessionIds(B).toString());

        // A topped session moves to the front even though its last message is older.
        NativeApiServices.ChatServer.setSessionTopStatus(withA, true);
        assertEquals("[" + withA + ", " + withC + "]", sessionIds(B).toString());
        // An archived session no longer appears in this list.
        NativeApiServices.ChatServer.setSessionArchiveStatus(withC, true);
        assertEquals("[" + withA + "]", sessionIds(B).toString());

        // B has one unread message in B#A: the one Amy sent.
        assertEquals(1, ChatDBManager.getSessionUnreadCount(withA));
        assertTrue(ChatDBManager.setSessionReadStatus(withA, true));
        assertTrue(CdtpTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatDBManager.getSessionUnreadCount(withA) == 0;
            }
        }));

        // A second delete of the same session returns 404, so deleting a session that is already
        // gone reports an error.
        assertEquals(0, ChatDBManager.deleteSession(withA).getErrorCode());
        assertNull(ChatDBManager.getSession(withA));
        assertEquals(404, ChatDBManager.deleteSession(withA).getErrorCode());
    }

    @Test
    public void messagesComePageByPageOldestFirst() {
        // Message mN gets timestamp N, so text order and time order are the same.
        for (int i = 1; i <= 25; i++) {
            send(A, B, "m" + i, i);
        }
        String sid = A + "#" + B;
        // With a null anchor the newest 10 come back, listed oldest first: m16 to m25.
        List<CTNMessage> page = ChatDBManager.getMessages(sid, null, 10, true);
        assertEquals("[m16, m17, m18, m19, m20, m21, m22, m23, m24, m25]", texts(page).toString());
        // The anchor is the oldest id of the previous page, so this call returns the 10 messages
        // before it: m6 to m15.
        page = ChatDBManager.getMessages(sid, page.get(0).getMsgId(), 10, true);
        assertEquals("m6", texts(page).get(0));
        assertEquals("m15", texts(page).get(9));
        // Only 5 messages are older than m6, so this page is shorter than the limit of 10.
        page = ChatDBManager.getMessages(sid, page.get(0).getMsgId(), 10, true);
        assertEquals("[m1, m2, m3, m4, m5]", texts(page).toString());
    }

    @Test
    public void revokedMessagesOfTheOtherSideAreSkippedAndThePageFilledFurther() {
        List<TNMessage> sent = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            sent.add(send(A, B, "m" + i, i));
        }
        MsgSender.revokeMessage(sent.get(1));
        MsgSender.revokeMessage(sent.get(2));
        // B asks for 3 and gets m1 and m4. If the limit were applied before skipping revoked rows,
        // the newest three (m2, m3, m4) would leave only m4. Getting m1 shows that the query reads
        // further back to fill the page.
        assertEquals("[m1, m4]", texts(ChatDBManager.getMessages(B + "#" + A, null, 3, true)).toString());
        // the sender still sees its own revoked messages
        assertEquals(3, ChatDBManager.getMessages(A + "#" + B, null, 3, true).size());
    }

    @Test
    public void localNoticeIsKeptFoundByTypeAndDeleted() {
        // The session gets a message at time 1, so the notice at time 2 is the newer one.
        send(A, B, "hi", 1);
        CTNMessage notice = new TNMessage.Builder(0, A, B, null).build();
        BizBody.IMNoticeBody body = new BizBody.IMNoticeBody();
        body.setText("对方已读");
        notice.setMsgBody(body);
        // The test later takes the notice's id from the stored row, not from this object.
        notice.setMsgId(null);
        notice.setSessionId(A + "#" + B);
        notice.setTimestamp(2);
        assertTrue(ChatDBManager.addMessage(notice));

        // The test expects content type 7 for this notice body. Only the notice matches, not the
        // text message "hi".
        List<CTNMessage> notices = ChatDBManager.getMessagesByType(A + "#" + B, 7, true);
        assertEquals(1, notices.size());
        String id = notices.get(0).getMsgId();
        // The notice is the latest row (time 2), so its text becomes the session's last message.
        assertEquals("对方已读", ChatDBManager.getSession(A + "#" + B).getLastMsg());
        assertEquals(0, ChatDBManager.deleteMessage(A + "#" + B, id).getErrorCode());
        assertNull(ChatDBManager.getMessage(A + "#" + B, id));
        assertEquals(404, ChatDBManager.deleteMessage(A + "#" + B, id).getErrorCode());
    }
}
