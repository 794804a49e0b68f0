/*
 * Checks how the assistant route keeps the assistant's chat session summary, through RouteCall,
 * and reads the result back from NoticeMoreHelper. Each test starts the messaging support and
 * opens the chat database for AMY; account() then registers AMY, marks the login as successful and
 * saves a session with the assistant holding two unread messages, a last message and a time. The
 * tests route /updateAssistant, /resetCount, /openGroupGuide and /open, or post the login topic on
 * SubCollector, then check the summary, the stored unread count, the opened policy page or the
 * returned errors.
 */
package com.syvero.assistant;

import android.app.Activity;
import android.os.Looper;

import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.noticemore.NoticeMoreHelper;
import com.calsatec.register.TmailPolicyFragment;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.services.NativeApiServices;
import com.prinoren.mq.subjects.SubCollector;
import com.syvero.assistant.presenter.AssistantProvider;
import com.syvero.vcard.RouteCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * toon://assistant: the assistant's summary on the home screen follows its session, reading clears
 * it, a login refreshes it, the group guide opens; and the rejected calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantProviderTest {

    private static final String AMY = "amy@t.email";
    /**
     * AMY's address, "#", then the assistant's address; the session saved in account() and the
     * unread count read back both use this id.
     */
    private static final String SID = AMY + "#" + AssistantProvider.ASSISTANT_TMAIL;

    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        // Opened for every test, including the one without an account, so routes always have a
        // database to read.
        ChatDBManager.initDbManger(AMY);
    }

    private static void account() {
        NativeApiServices.registerTemail(AMY);
        new TmailInitManager().loginSuccess(AMY);
        CTNSession session = new CTNSession();
        session.setSessionId(SID);
        session.setMyTmail(AMY);
        session.setTalkerTmail(AssistantProvider.ASSISTANT_TMAIL);
        session.setUnreadCount(2);
        session.setLastMsg("群聊邀请");
        session.setLastTime(1500000000000L);
        NativeApiServices.ChatServer.saveSession(session);
    }

    @Test
    public void summaryFollowsTheSessionAndReadingClearsIt() {
        account();
        RouteCall.call("assistant", "/updateAssistant");
        CTNSession shown = NoticeMoreHelper.getAssistant();
        // The session never had a title set, so this title comes from the route's own summary.
        assertEquals("小助手", shown.getTitle());
        assertEquals("群聊邀请", shown.getLastMsg());
        assertEquals(2, shown.getUnreadCount());
        assertEquals(1500000000000L, shown.getLastTime());

        RouteCall.call("assistant", "/resetCount");
        assertEquals(0, NoticeMoreHelper.getAssistant().getUnreadCount());
        // Reading clears both the shown summary and the stored session's count.
        assertEquals(0, NativeApiServices.ChatServer.getUnreadCount(SID));
    }

    @Test
    public void loginRefreshesTheSummary() {
        account();
        SubCollector.getInstance().post("OnCdtpConnectionTopic.onLoginResp", AMY, 200);
        // Idling runs any work the login handler left on the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, NoticeMoreHelper.getAssistant().getUnreadCount());
    }

    @Test
    public void groupGuideOpens() {
        Activity host = RouteCall.activity();
        RouteCall.call("assistant", "/openGroupGuide", "context", host);
        // Finds the started screen that hosts TmailPolicyFragment and takes that fragment, whose
        // argument names the page to load.
        TmailPolicyFragment page = RouteCall.fragment(RouteCall.screen(host, TmailPolicyFragment.class));
        assertEquals("file:///android_asset/assistant/group_guide.html",
                page.getArguments().getString(TmailPolicyFragment.POLICY_PATH));
    }

    @Test
    public void withoutAccountNothingIsShownAndOpenIsRejected() {
        RouteCall.call("assistant", "/updateAssistant");
        // With no registered account, the update leaves no summary at all.
        assertNull(NoticeMoreHelper.getAssistant());
        assertNotNull(RouteCall.call("assistant", "/open", "context", RouteCall.activity()).error);
        // /open is rejected both with a context and without any parameters.
        assertNotNull(RouteCall.call("assistant", "/open").error);
    }
}
