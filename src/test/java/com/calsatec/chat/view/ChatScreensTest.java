/*
 * Opens the chat screens as account A, set up in setUp, and checks what each job leaves behind,
 * both on screen and in ChatDBManager. open idles the main looper after NoticeTestSupport.open, so
 * the first read sees loaded data. openChat returns ChatFragment's first child fragment; in these
 * tests chatType 0 gives ChatSingleFragment, 1 ChatGroupFragment and 2 ChatTopicFragment. Every
 * copy is stored under "owner#talker", so each test reads the other side's copy by swapping the
 * two addresses. Delivery can finish later, so results are awaited with CdtpTestSupport.await.
 */
package com.calsatec.chat.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calsatec.chat.ChatScreens;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.notification.NoticeTestSupport;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ChatManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;
import com.calsatec.sdk.services.NativeApiServices;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.ui.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the chat screens through the app's own classes and the messaging stand-in: a single
 * chat (send, ack, receive), paging back, a group chat and its members, blocking a stranger, relay,
 * member search, report and the burn, file and mail preview screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * A and C use the t.email domain and B another domain; GROUP is the group's own address, used
     * as the talker in group sessions.
     */
    private static final String A = "amy@t.email";
    private static final String B = "ben@temail.com";
    private static final String C = "cat@t.email";
    private static final String GROUP = "g.team@t.email";

    @Before
    public void setUp() throws Exception {
        NoticeTestSupport.accounts(A);
        // Every test runs as A; B and C only send through MsgSender or appear as group members,
        // except where a test opens a screen as B.
        ChatManager.getInstance().initialize(RuntimeEnvironment.getApplication(), A, "pwd");
    }

    private static <T extends Fragment> T open(Class<T> cls, Bundle args) {
        T fragment = NoticeTestSupport.open(cls, args);
        // Runs the fragment's queued main-thread work so its first load is done before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static ChatBaseFragment openChat(String talker, int chatType) {
        Bundle args = new Bundle();
        args.putString("myTmail", A);
        args.putString("talkerTmail", talker);
        args.putInt("chatType", chatType);
        ChatFragment chat = open(ChatFragment.class, args);
        // ChatFragment holds the message list as its first child; its subclass depends on
        // chatType.
        return (ChatBaseFragment) chat.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Throws ClassCastException for a body that is not text; texts maps such bodies to "?"
     * instead.
     */
    private static String text(CTNMessage message) {
        return ((CommonBody.TextBody) message.getMsgBody()).getText();
    }

    private static List<String> texts(List<CTNMessage> messages) {
        List<String> list = new ArrayList<>();
        for (CTNMessage message : messages) {
            list.add(message.getMsgBody() instanceof CommonBody.TextBody ? text(message) : "?");
        }
        return list;
    }

    /**
     * A registers the group as creator and invites B and C, and both accept, so the group ends
     * with three members. An error code of 0 means each step succeeded.
     */
    private static void makeGroup() {
        TNPGroupChat group = new TNPGroupChat();
        group.setGroupTmail(GROUP);
        group.setGroupName("项目组");
        group.setCreatorTmail(A);
        assertEquals(0, GroupChatManager.getInstance().registerGroup(group).getErrorCode());
        ArrayList<TNPGroupChatMember> invitees = new ArrayList<>();
        for (String temail : new String[]{B, C}) {
            TNPGroupChatMember member = new TNPGroupChatMember();
            member.setMemberTmail(temail);
            invitees.add(member);
        }
        assertEquals(0, GroupChatManager.getInstance().inviteUsersToGroup(A, GROUP, invitees).getErrorCode());
        GroupChatManager.getInstance().replyJoinGroupInvitation(B, GROUP, true, null, "Ben");
        GroupChatManager.getInstance().replyJoinGroupInvitation(C, GROUP, true, null, "Cat");
    }

    @Test
    public void singleChatSendsTextAndShowsTheAnswer() throws Exception {
        final ChatBaseFragment list = openChat(B, 0);
        assertTrue(list instanceof ChatSingleFragment);
        // A blank text is refused: onSendTextRequest returns false and nothing is added.
        assertTrue(list.getChatFragment().onSendTextRequest("你好", new HashMap<String, Object>(), false));
        assertFalse(list.getChatFragment().onSendTextRequest("  ", new HashMap<String, Object>(), false));

        // Own messages are stored under A + "#" + B; the shown list runs from oldest to newest.
        CTNMessage mine = list.getShownMessages().get(0);
        assertEquals("你好", text(mine));
        assertEquals(A + "#" + B, mine.getSessionId());
        assertTrue(CdtpTestSupport.await(() -> list.getShownMessages().get(0).getSendStatus() == 1));
        // B's copy is under B + "#" + A.
        assertEquals("你好", text(ChatDBManager.getMessages(B + "#" + A, null, 20, true).get(0)));

        MsgSender.sendMessage(CdtpTestSupport.text(B, A, "在"));
        // The answer is appended after A's own message, at index 1.
        assertTrue(CdtpTestSupport.await(() -> list.getShownMessages().size() == 2));
        assertEquals("在", text(list.getShownMessages().get(1)));
        // A is looking at the conversation, so nothing counts as unread
        assertEquals(0, ChatDBManager.getSessionUnreadCount(A + "#" + B));
    }

    @Test
    public void heldVoiceIsRecordedSentAndArrives() throws Exception {
        // Granting the permission lets the recorder start; without it the press would not record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final ChatBaseFragment list = openChat(B, 0);
        TextView talk = ChatScreens.text(list.getChatFragment().getView(), "按住 说话");
        long down = SystemClock.uptimeMillis();
        // Press, let 2 seconds of main-looper time pass, and release with the same down time; the
        // recorded length comes out as 2.
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        CommonBody.VoiceBody voice = (CommonBody.VoiceBody) list.getShownMessages().get(0).getMsgBody();
        assertEquals(2, voice.getTime());
        // The recorded file holds audio data beyond its first few bytes.
        assertTrue(new File(voice.getLocalPath()).length() > 6);
        assertTrue(CdtpTestSupport.await(() -> !ChatDBManager.getMessages(B + "#" + A, null, 20, true).isEmpty()));
        // B's copy has content type 2, the type this voice message carries.
        assertEquals(2, ChatDBManager.getMessages(B + "#" + A, null, 20, true).get(0).getContentType());
    }

    /** B's message to A and A's reply page of it. */
    private static ChatFragment openReplies(String question) {
        // B's message is stored for A first, so the reply page has a parent to show.
        MsgSender.sendMessage(CdtpTestSupport.text(B, A, question));
        CTNMessage parent = ChatDBManager.getMessages(A + "#" + B, null, 20, true).get(0);
        Bundle args = new Bundle();
        args.putString("myTmail", A);
        args.putString("talkerTmail", B);
        // session_id, msgId and isReply together make ChatFragment open the reply page of that
        // message.
        args.putString("session_id", A + "#" + B);
        args.putString("msgId", parent.getMsgId());
        args.putBoolean("isReply", true);
        return open(ChatFragment.class, args);
    }

    @Test
    public void replyPageShowsTheMessageAndSendsRepliesUnderIt() {
        ChatFragment chat = openReplies("周五开会？");
        ChatBaseFragment replies = (ChatBaseFragment) chat.getChildFragmentManager().getFragments().get(0);
        assertTrue(replies instanceof ChatReplyFragment);
        CTNMessage parent = ChatDBManager.getMessages(A + "#" + B, null, 20, true).get(0);
        // The parent message is shown first on the reply page.
        assertEquals(parent.getMsgId(), replies.getShownMessages().get(0).getMsgId());

        // A reply is added under the parent, and B's copy is listed by getReplyList with the
        // parent's id.
        chat.onSendTextRequest("可以", new HashMap<String, Object>(), false);
        assertEquals(2, replies.getShownMessages().size());
        List<CTNMessage> ofB = ChatDBManager.getReplyList(false, B + "#" + A, parent.getMsgId(), "", 20);
        assertEquals("可以", text(ofB.get(0)));
        // a reply stays out of the conversation itself
        assertEquals(1, ChatDBManager.getMessages(B + "#" + A, null, 20, true).size());
    }

    @Test
    public void aReplyRevokedByTheOtherSideLeavesTheOpenReplyPage() throws Exception {
        ChatFragment chat = openReplies("周五开会？");
        final ChatBaseFragment replies = (ChatBaseFragment) chat.getChildFragmentManager().getFragments().get(0);
        TNMessage reply = CdtpTestSupport.text(B, A, "改到周六");
        // Setting the parent id makes this a reply to the message shown on top.
        reply.setParentMsgId(replies.getShownMessages().get(0).getMsgId());
        MsgSender.sendMessage(reply);
        assertTrue(CdtpTestSupport.await(() -> replies.getShownMessages().size() == 2));

        // Once revoked, the reply leaves the open page, and only the parent remains.
        assertTrue(MsgSender.revokeMessage(reply));
        assertTrue(CdtpTestSupport.await(() -> replies.getShownMessages().size() == 1));
    }

    @Test
    public void topicBarListsMyTopicsAndTakesNewOnes() throws Exception {
        // A topic has an empty talker and is posted with A as its only receiver.
        TNMessage first = CdtpTestSupport.text(B, "", "第一个话题");
        NativeApiServices.TopicManager.postTopicMessage(null, first, Collections.singletonList(A), null);
        final ChatBaseFragment bar = openChat("", 2);
        assertTrue(bar instanceof ChatTopicFragment);
        assertEquals("第一个话题", text(((ChatTopicFragment) bar).getFirstTopicMessage()));

        TNMessage second = CdtpTestSupport.text(C, "", "第二个");
        NativeApiServices.TopicManager.postTopicMessage(null, second, Collections.singletonList(A), null);
        assertTrue(CdtpTestSupport.await(() -> bar.getShownMessages().size() == 2));
        // Each topic gets its own session under the receiver, "A#" + the topic's message id.
        assertEquals(A + "#" + second.getMsgId(), bar.getShownMessages().get(1).getSessionId());
    }

    @Test
    public void messageListLoadsTheNewestPageThenPagesBack() {
        // 45 messages, m1 to m45, with m45 the newest.
        for (int i = 1; i <= 45; i++) {
            MsgSender.sendMessage(CdtpTestSupport.text(B, A, "m" + i));
        }
        ChatBaseFragment list = openChat(B, 0);
        List<String> shown = texts(list.getShownMessages());
        // The first page holds the newest 20, from m26 (45 − 20 + 1) to m45, oldest first.
        assertEquals(20, shown.size());
        assertEquals("m26", shown.get(0));
        assertEquals("m45", shown.get(19));

        // Paging back from the oldest shown message puts the 20 before it, m6 to m25, in front;
        // the later calls bring in the rest, down to m1.
        list.getPresenter().getPullDownChatMessages(list.getShownMessages().get(0).getMsgId(), 20);
        assertEquals("m6", texts(list.getShownMessages()).get(0));
        list.getPresenter().getPullDownChatMessages(list.getShownMessages().get(0).getMsgId(), 40);
        list.getPresenter().getPullDownChatMessages(list.getShownMessages().get(0).getMsgId(), 45);
        shown = texts(list.getShownMessages());
        assertEquals(45, shown.size());
        assertEquals("m1", shown.get(0));
        // Every message was shown while the chat was open, so none is left unread.
        assertEquals(0, ChatDBManager.getSessionUnreadCount(A + "#" + B));
    }

    @Test
    public void groupChatTitleCountsMembersAndTheOwnerRemovesOne() throws Exception {
        makeGroup();
        final ChatBaseFragment chat = openChat(GROUP, 1);
        assertTrue(chat instanceof ChatGroupFragment);
        // The title is the group name followed by the member count.
        assertTrue(CdtpTestSupport.await(() -> ChatScreens.text(chat.getChatFragment().getNavigationBar(), "项目组(3)") != null));
        chat.getChatFragment().onSendTextRequest("开会", new HashMap<String, Object>(), false);
        List<CTNMessage> ofC = ChatDBManager.getMessages(C + "#" + GROUP, null, 20, true);
        // C's group session is read by C + "#" + GROUP; the newest message is the last in the
        // list.
        assertEquals("开会", text(ofC.get(ofC.size() - 1)));

        Bundle args = new Bundle();
        args.putString("myTmail", A);
        args.putString("talkerTmail", GROUP);
        args.putString("session_id", A + "#" + GROUP);
        final ChatGroupSettingFragment settings = open(ChatGroupSettingFragment.class, args);
        final TextView count = (TextView) settings.getView().findViewById(com.email.t.message.R.id.txt_group_member_number);
        assertTrue(CdtpTestSupport.await(() -> count.getText().toString().contains("3")));
        ChatGroupMembersFragment members = open(ChatGroupMembersFragment.class, args);
        GridView grid = ChatScreens.first(members.getView(), GridView.class);
        // the three members, the owner first, then "+" and "−" (the owner may remove)
        assertEquals(5, grid.getCount());
        assertEquals(A, ((TmailDetail) grid.getItemAtPosition(0)).getTmail());
        // The "−" cell is told apart by the tmail "-6".
        assertEquals("-6", ((TmailDetail) grid.getItemAtPosition(4)).getTmail());

        List<TmailDetail> removed = new ArrayList<>();
        removed.add((TmailDetail) grid.getItemAtPosition(1));
        // The presenter is called directly with one member; the local group then keeps two.
        new com.calsatec.chat.presenter.ChatGroupMemberPresenter(members.getActivity(), members)
                .deleteChatGroupMember(A, GROUP, removed);
        assertEquals(2, GroupChatManager.getInstance().getGroupInfoFromLocal(A, GROUP).getMembers().size());
    }

    @Test
    public void memberQuitsTheGroupFromItsSettings() throws Exception {
        makeGroup();
        Bundle args = new Bundle();
        // The settings are opened as B, a member who is not the owner.
        args.putString("myTmail", B);
        args.putString("talkerTmail", GROUP);
        args.putString("session_id", B + "#" + GROUP);
        ChatGroupSettingFragment settings = open(ChatGroupSettingFragment.class, args);
        settings.getView().findViewById(com.email.t.message.R.id.ll_exit_group).performClick();
        // The exit row asks for confirmation; the dialog's "退出" button confirms.
        ChatScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出").performClick();
        // B's local copy of the group is removed, and A's member list drops to two.
        assertTrue(CdtpTestSupport.await(() -> GroupChatManager.getInstance().getGroupInfoFromLocal(B, GROUP) == null));
        assertEquals(2, GroupChatManager.getInstance().getGroupInfoFromLocal(A, GROUP).getMembers().size());

        // what B still writes to the group is not sent and is kept as failed, not as sending
        MessageSender sender = new MessageSender();
        // Chat type 1 sends to the group as B, who has left by now.
        sender.setSendInfo(1, B, GROUP);
        assertEquals(2, sender.sendText("还在吗").get(0).getSendStatus());
    }

    @Test
    public void oneTapBlocksAStrangerFromTheChatSettings() throws Exception {
        Bundle args = new Bundle();
        args.putString("myTmail", A);
        args.putString("talkerTmail", B);
        args.putString("session_id", A + "#" + B);
        ChatSingleOperateFragment settings = open(ChatSingleOperateFragment.class, args);
        // The label's parent is the clickable row that holds the switch.
        View row = (View) ChatScreens.text(settings.getView(), "加入黑名单").getParent();
        row.performClick();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog is shown while blocking; it is hidden once the call finishes.
        assertTrue(CdtpTestSupport.await(() -> !loading.isShowing()));
        assertTrue(ChatScreens.first(row, android.support.v7.widget.SwitchCompat.class).isChecked());
        assertTrue(ContactManager.getInstance().getContact(B, A).getBlackStatus());

        MsgSender.sendMessage(CdtpTestSupport.text(B, A, "拉黑后"));
        // B's own copy still reads status 1, yet nothing is stored for A while B is blocked.
        assertEquals(1, ChatDBManager.getMessages(B + "#" + A, null, 20, true).get(0).getSendStatus());
        assertTrue(ChatDBManager.getMessages(A + "#" + B, null, 20, true).isEmpty());
        // Clicking the same row again unblocks B.
        row.performClick();
        assertTrue(CdtpTestSupport.await(() -> !ContactManager.getInstance().getContact(B, A).getBlackStatus()));
        MsgSender.sendMessage(CdtpTestSupport.text(B, A, "解除后"));
        // After unblocking, B's messages reach A again.
        assertEquals("解除后", text(ChatDBManager.getMessages(A + "#" + B, null, 20, true).get(0)));
    }

    @Test
    public void relayForwardsTheMessageToAnotherConversation() {
        MsgSender.sendMessage(CdtpTestSupport.text(B, A, "转给猫"));
        CTNMessage original = ChatDBManager.getMessages(A + "#" + B, null, 20, true).get(0);
        Bundle args = new Bundle();
        args.putString(ChatRelayAndShareFragment.KEY_MY_TMAIL, A);
        // The message is passed whole as a Serializable argument.
        args.putSerializable(ChatRelayAndShareFragment.KEY_MESSAGE, original);
        ChatRelayAndShareFragment relay = open(ChatRelayAndShareFragment.class, args);
        // The relay screen lists A's sessions; B's is the only one, so it comes first.
        assertEquals(B, relay.getSessions().get(0).getTalkerTmail());

        // Chat type 0 relays to C as a single chat; C's copy shows A as its sender.
        assertTrue(relay.send(new ChatModel(), 0, C));
        CTNMessage forwarded = ChatDBManager.getMessages(C + "#" + A, null, 20, true).get(0);
        assertEquals("转给猫", text(forwarded));
        assertEquals(A, forwarded.getFrom());
    }

    @Test
    public void removeMemberScreenSearchesByPinyinInitialsAndReportsTheChoice() throws Exception {
        final List<String> confirmed = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("my_tmail", A);
        // A is also passed as my_tmail, so only B and C are shown for removal.
        params.put("all_list", members(new String[]{A, B, C}, new String[]{"阿美", "张三", "李四"}));
        // SelectContactHelper is a singleton, so the screen opened next reads these parameters and
        // this listener from it.
        SelectContactHelper.getInstance().initDataAndListener(params, new SelectContactHelper.SelectContactActionListener() {
            @Override
            public void onRightConfirmButtonAction(String dataJson, Activity activity) {
                for (TmailDetail detail : JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class)) {
                    confirmed.add(detail.getTmail());
                }
            }

            @Override
            public void onLeftBackButtonAction() {
            }
        });
        final ChatGroupRemoveMemberFragment screen = open(ChatGroupRemoveMemberFragment.class, new Bundle());
        assertTrue(CdtpTestSupport.await(() -> screen.getShownMembers().size() == 2));

        // "zs" matches the initials of 张三's pinyin, "zhang san", and leaves only B.
        ChatScreens.first(screen.getView(), android.widget.EditText.class).setText("zs");
        assertTrue(CdtpTestSupport.await(() -> screen.getShownMembers().size() == 1));
        assertEquals(B, screen.getShownMembers().get(0).getTmail());
        screen.toggle(screen.getShownMembers().get(0));
        // confirm hands the chosen members to the listener as a JSON list.
        screen.confirm();
        assertEquals(B, confirmed.get(0));
    }

    /** The row at position after laying the list out tall enough for every row. */
    private static View row(RecyclerView list, int position) {
        // A 1080 by 20000 layout is tall enough to bind all 20 rows, so every position has a view
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pairs each address with the nickname at the same index; both arrays must have the same
     * length.
     */
    private static List<TNPGroupChatMember> members(String[] tmails, String[] names) {
        List<TNPGroupChatMember> list = new ArrayList<>();
        for (int i = 0; i < tmails.length; i++) {
            TNPGroupChatMember member = new TNPGroupChatMember();
            member.setMemberTmail(tmails[i]);
            member.setNickname(names[i]);
            list.add(member);
        }
        return list;
    }

    @Test
    public void reportChoosesAtMostTwentyMessagesAsItsResult() {
        // Of 25 messages, the report screen loads 20.
        for (int i = 1; i <= 25; i++) {
            MsgSender.sendMessage(CdtpTestSupport.text(B, A, "r" + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatReportActivity.class)
                .putExtra("myTmail", A).putExtra("talkerTmail", B).putExtra("chatType", 0);
        ChatReportActivity report = Robolectric.buildActivity(ChatReportActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) report.findViewById(com.email.t.message.R.id.chat_list_report);
        assertEquals(20, report.mChatMessageHelper.getMessages().size());

        for (int i = 0; i < 20; i++) {
            // Each click selects a row, and the result intent is updated with the chosen list
            // every time.
            row(list, i).performClick();
        }
        Intent result = shadowOf(report).getResultIntent();
        assertEquals(20, ((List<?>) result.getSerializableExtra(ChatReportActivity.REPORT_BEAN)).size());
        // a second click takes one back out
        row(list, 0).performClick();
        assertEquals(19, ((List<?>) shadowOf(report).getResultIntent()
                .getSerializableExtra(ChatReportActivity.REPORT_BEAN)).size());
    }

    @Test
    public void mailWithOneAttachmentShowsItUnderThePreview() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        // 2048 bytes, so the size shows as "2.0KB" where it is formatted.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        CommonBody.FileBody body = new CommonBody.FileBody();
        body.setLocalPath(file.getAbsolutePath());
        MessageSender sender = new MessageSender();
        sender.setSendInfo(0, A, B);
        // The subject is "周报" and the sender's name "Amy"; the first message returned is the mail.
        CTNMessage mail = sender.sendMail("周报", "Amy", Collections.<MessageBody>singletonList(body), null, null).get(0);
        // The mail must be stored before the preview can look it up by session and id.
        assertTrue(CdtpTestSupport.await(() -> ChatDBManager.getMessage(mail.getSessionId(), mail.getMsgId()) != null));
        Bundle args = new Bundle();
        args.putString(ChatMailPreviewFragment.INTENT_MSG_ID, mail.getMsgId());
        args.putString(ChatMailPreviewFragment.INTENT_SESSION_ID, mail.getSessionId());
        args.putString(ChatMailPreviewFragment.INTENT_EML_PATH, ((MailBody) mail.getMsgBody()).emlPath);
        ChatMailPreviewFragment preview = open(ChatMailPreviewFragment.class, args);
        TextView subject = (TextView) preview.getView().findViewById(com.email.t.message.R.id.subject_d);
        assertTrue(CdtpTestSupport.await(() -> "周报".contentEquals(subject.getText())));
        View attachments = preview.getView().findViewById(com.email.t.message.R.id.widget_mail_attachment);
        // The preview has to be laid out before view heights are real; one attachment gives an
        // area 100dp tall.
        NoticeTestSupport.layout(preview.getView());
        assertEquals(ScreenUtil.dp2px(100), attachments.getHeight());
    }

    @Test
    public void readingABurnMessageTellsTheSendersOpenChat() throws Exception {
        final ChatBaseFragment amy = openChat(B, 0);
        // The third argument true sends the text as a burn message.
        assertTrue(amy.getChatFragment().onSendTextRequest("只看一次", new HashMap<String, Object>(), true));
        Bundle args = new Bundle();
        args.putString("myTmail", B);
        args.putString("talkerTmail", A);
        args.putInt("chatType", 0);
        ChatFragment ben = open(ChatFragment.class, args);
        ((View) ChatScreens.text(ben.getView(), "[阅后即焚] 点击查看").getParent()).performClick();

        // Reading removes B's copy.
        assertTrue(ChatDBManager.getMessages(B + "#" + A, null, 20, true).isEmpty());
        // A's open chat receives the read notice as a second message.
        assertTrue(CdtpTestSupport.await(() -> amy.getShownMessages().size() == 2));
        MessageBody notice = amy.getShownMessages().get(1).getMsgBody();
        assertEquals("密信已读", ((BizBody.IMNoticeBody) notice).getText());
    }

    @Test
    public void burnMessageCountsDownAndFilePreviewOffersToOpenALocalFile() throws Exception {
        TNMessage secret = CdtpTestSupport.text(B, A, "阅后即焚的内容");
        Intent burnIntent = new Intent(RuntimeEnvironment.getApplication(), ChatBurnActivity.class).putExtra("chatMsg", secret);
        ChatBurnActivity burn = Robolectric.buildActivity(ChatBurnActivity.class, burnIntent).setup().get();
        assertEquals("阅后即焚的内容", ((TextView) burn.findViewById(android.R.id.text1)).getText().toString());
        // The countdown starts at 10 seconds; idling 11 seconds of main-looper time lets it run
        // out, and the activity finishes.
        assertEquals("10秒后销毁", ((TextView) burn.findViewById(android.R.id.text2)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(burn.isFinishing());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        CommonBody.FileBody body = new CommonBody.FileBody();
        body.setLocalPath(file.getAbsolutePath());
        body.setDesc("plan.pdf");
        CTNMessage message = new CTNMessage();
        message.setMsgBody(body);
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), ChatFilePreviewActivity.class).putExtra("message_bean", message);
        ChatFilePreviewActivity activity = Robolectric.buildActivity(ChatFilePreviewActivity.class, preview).setup().get();
        assertEquals("plan.pdf", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
        // 2048 / 1024 gives "2.0KB".
        assertEquals("2.0KB", ((TextView) activity.findViewById(android.R.id.summary)).getText().toString());
        assertEquals("用其他应用打开", ((TextView) activity.findViewById(android.R.id.button1)).getText().toString());
        // The mime type comes from the "pdf" suffix.
        assertEquals("application/pdf", activity.mimeType());
    }
}
