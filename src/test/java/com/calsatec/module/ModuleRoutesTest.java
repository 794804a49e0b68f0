package com.calsatec.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calsatec.chat.firstcontact.FirstContactFragment;
import com.calsatec.chat.temailsetting.MyTmailFragment;
import com.calsatec.chat.topic.NewTopicFragment;
import com.calsatec.chat.view.ChatFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.entitys.CdtpVCardTag;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;
import com.calsatec.sdk.services.NativeApiServices;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.syvero.vcard.RouteCall.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The routes of tmail://message (MessageProvider), toon://chat (TemailProvider) and
 * toon://chatcontact (ChatContactProvider) answering through the router, and the rules behind
 * a few of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleRoutesTest {

    private static final String AMY = "amy@t.email";
    private static final String BEN = "ben@t.email";

    @Before
    public void setUp() throws Exception {
        // Both links are logged in and AMY's chat database is opened before the manager records
        // AMY as the only account.
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(AMY, BEN);
        ChatDBManager.initDbManger(AMY);
        new TmailInitManager().loginSuccess(AMY);
    }

    /** The route's answer, or its rejection. */
    private static Object ask(String url, Map<String, Object> params) {
        // The Reject callback stores the exception rather than throwing it. A rejection is then
        // returned in place of the value, so a caller must check its type.
        final AtomicReference<Exception> rejected = new AtomicReference<>();
        Object value = AndroidRouter.open(url, params).getValue(new Reject() {
            @Override
            public void call(Exception e) {
                rejected.set(e);
            }
        });
        return rejected.get() != null ? rejected.get() : value;
    }

    /** Opens an activity route and returns the fragment screen it starts. */
    private static Intent screenOf(String url, Map<String, Object> params) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        // The activity is put into the caller's map, so the map passed in must be mutable, such as
        // one built by params.
        params.put("activity", activity);
        AndroidRouter.open(url, params).call();
        final Intent[] started = new Intent[1];
        // The screen may start after the call returns, so the helper polls for the next started
        // intent. The array carries it out of the Callable.
        assertTrue(CdtpTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadow.getNextStartedActivity();
                return started[0] != null;
            }
        }));
        // Every route tested through this helper must open its screen inside
        // SingleFragmentActivity.
        assertEquals(SingleFragmentActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void messageRoutesAnswer() {
        CdtpVCardInfo info = new CdtpVCardInfo();
        info.N = new CdtpVCardTag();
        info.N.m_value = "Amy";
        // A vCard built from a name and parsed back must keep the name.
        String vcf = (String) ask("tmail://message/buildCdtpVCardToVcf", params("vcardInfo", info));
        CdtpVCardInfo parsed = (CdtpVCardInfo) ask("tmail://message/parseVcfToCdtpVCard", params("vcf", vcf));
        assertEquals("Amy", parsed.N.m_value);

        // A group created by AMY with BEN invited gets a temail that starts with "g." and ends
        // with "@t.email".
        String group = (String) ask("tmail://message/createChatGroup",
                params("myTmail", AMY, "tmails", Arrays.asList(BEN), "chatGroupName", "周会"));
        assertTrue(group.startsWith("g.") && group.endsWith("@t.email"));
        // AMY then belongs to exactly one group chat.
        assertEquals(1, ask("tmail://message/getGroupChatCount", params("myTmail", AMY)));
        // The new group is expected to list one member and to hold one pending invitee in local
        // storage.
        List<?> members = (List<?>) ask("tmail://message/getGroupChatMemberList", params("groupTmail", group));
        assertEquals(1, members.size());
        assertTrue(NativeApiServices.GroupServer.getGroupInvitingMembersFromLocal(AMY, group).size() == 1);

        // A text from BEN to AMY raises AMY's unread count to 1, and clearAllUnRead brings it back
        // to 0. The route takes the account addresses as a String array.
        MsgSender.sendMessage(CdtpTestSupport.text(BEN, AMY, "你好"));
        String[] mine = {AMY};
        assertEquals(1, ask("tmail://message/getSessionUnReadCount", params("myTmails", mine)));
        ask("tmail://message/clearAllUnRead", params());
        assertEquals(0, ask("tmail://message/getSessionUnReadCount", params("myTmails", mine)));
    }

    @Test
    public void chatAndChatContactRoutesAnswer() {
        // Only AMY was recorded through TmailInitManager, so she alone is listed, even though
        // BEN's link is also logged in.
        assertEquals(Arrays.asList(AMY), ask("toon://chat/getTemailList", params()));
        assertTrue(((List<?>) ask("toon://chat/getDomainList", params())).size() > 0);

        CdtpVCardInfo info = new CdtpVCardInfo();
        info.N = new CdtpVCardTag();
        info.N.m_value = "Ben";
        String vcf = (String) ask("toon://chatcontact/buildVcard", params("vcardInfo", info));
        assertEquals("Ben", ((CdtpVCardInfo) ask("toon://chatcontact/parseVcard", params("vcf", vcf))).N.m_value);
        // A group may be created with a null invitee list, and it still counts as one of AMY's
        // groups.
        ask("tmail://message/createChatGroup", params("myTmail", AMY, "tmails", null, "chatGroupName", "g"));
        assertEquals(1, ((List<?>) ask("toon://chatcontact/getMyGroupList", params("temail", AMY))).size());
    }

    @Test
    public void accordingRecordOpensMyCardChatOrFirstContact() throws Exception {
        String route = "tmail://message/accordingRecordOpenChat";
        // When the talker is AMY herself, her own card screen opens.
        Intent mine = screenOf(route, params("talkerTmail", AMY, "mTmail", AMY, "sessionType", 0, "msgId", null, "backType", 0));
        assertEquals(MyTmailFragment.class.getName(), mine.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));

        // BEN is not yet in AMY's contacts, so the first-contact screen opens.
        Intent stranger = screenOf(route, params("talkerTmail", BEN, "mTmail", AMY, "sessionType", 0, "msgId", null, "backType", 0));
        assertEquals(FirstContactFragment.class.getName(), stranger.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));

        CdtpContact ben = new CdtpContact();
        ben.setMyTemail(AMY);
        ben.setTemail(BEN);
        // Once BEN is a contact, the chat screen opens, and the msgId parameter reaches the
        // fragment as the chatMsgId argument.
        NativeApiServices.ContactServer.jCreateContact(ben);
        Intent chat = screenOf(route, params("talkerTmail", BEN, "mTmail", AMY, "sessionType", 0, "msgId", "m1", "backType", 0));
        assertEquals(ChatFragment.class.getName(), chat.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("m1", chat.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS).getString("chatMsgId"));
    }

    @Test
    public void aShareBeforeTheStartWaitsForLoginOrRegister() throws Exception {
        // With mMsgSealInit false, the share starts no screen and only its url is kept in
        // TemailProvider.url.
        TemailProvider.mMsgSealInit = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidRouter.open("tmail://message/openNewTmail", params("activity", activity, "talkerTmail", BEN,
                "myTmail", AMY, "url", "file:///a.txt", "format", "text/plain")).call();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("file:///a.txt", TemailProvider.url);

        // Both static fields are set by hand here, standing in for the end of start-up, before the
        // share is opened again.
        TemailProvider.mMsgSealInit = true;
        TemailProvider.url = "";
        Intent topic = screenOf("tmail://message/openNewTmail", params("talkerTmail", BEN,
                "myTmail", AMY, "url", "file:///b.txt", "format", "text/plain"));
        // The share opens a new topic addressed to BEN with its shared data, and
        // TemailProvider.url stays empty.
        assertEquals(NewTopicFragment.class.getName(), topic.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        Bundle args = topic.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        assertEquals(BEN, args.getString("topic_receiveTmail"));
        assertNotNull(args.getParcelableArrayList("share_data"));
        assertEquals("", TemailProvider.url);
    }
}
