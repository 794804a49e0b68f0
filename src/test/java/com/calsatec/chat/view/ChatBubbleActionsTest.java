/*
 * Sets up account A, stores messages from B through MsgSender in A's session "A#B", then opens A's
 * ChatFragment and checks the first row of its ChatRecyclerView. Each helper idles the main looper
 * after opening, so queued loading and binding have run before any row is read. Actions are
 * checked by the intent the chat starts next, whose fragment arguments carry msgId and isReply to
 * a reply page.
 */
package com.calsatec.chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calsatec.chat.ChatScreens;
import com.calsatec.chat.customviews.ChatRecyclerView;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.notification.NoticeTestSupport;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ChatManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.push.MsgSender;
import com.email.t.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A long press on a topic bubble in an open chat reaches the chat presenter (the bubbles'
 * ChatActionListener): its operation list's "回复" opens the replies of that message; its reply bar
 * counts the replies, also one that comes while the chat is open, the unread ones until the replies are opened
 * (where the message on top has no bar); a text message's reply bar opens its replies.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleActionsTest {

    private static final String A = "amy@t.email";
    private static final String B = "ben@temail.com";

    /** A topic message from B to A; returns A's copy. */
    private static CTNMessage topicToA() throws Exception {
        // The account has to exist and be initialized before the send, or there would be no copy
        // stored for A to read back.
        NoticeTestSupport.accounts(A);
        ChatManager.getInstance().initialize(RuntimeEnvironment.getApplication(), A, "pwd");
        CommonBody.TextBody text = new CommonBody.TextBody();
        text.setText("周五开会");
        TopicBody.TopicContentBody content = new TopicBody.TopicContentBody();
        content.setBodyType(1);
        content.setBody(text);
        TopicBody topic = new TopicBody();
        topic.setTitle("周会");
        topic.setContent(new ArrayList<>(Collections.singletonList(content)));
        // The Builder's fourth argument is the parent message id: null for a plain message, a
        // message id for a reply.
        MsgSender.sendMessage(new TNMessage.Builder(0, B, A, null).content(topic).build());
        // The session holds only this message, so get(0) is the topic.
        return ChatDBManager.getMessages(A + "#" + B, null, 20, true).get(0);
    }

    /** Opens A's chat with B. */
    private static FragmentActivity openChat() {
        Bundle args = new Bundle();
        args.putString("myTmail", A);
        args.putString("talkerTmail", B);
        args.putInt("chatType", 0);
        return open(args);
    }

    private static FragmentActivity open(Bundle args) {
        FragmentActivity host = NoticeTestSupport.open(ChatFragment.class, args).getActivity();
        // Runs all work queued on the main thread, so the chat's message list is loaded and bound
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static View firstRow(FragmentActivity host) {
        // Row 0 is the first message of the chat.
        return NoticeTestSupport.row(ChatScreens.first(host.getWindow().getDecorView(), ChatRecyclerView.class), 0);
    }

    @Test
    public void longPressOnABubbleOffersReplyWhichOpensItsReplies() throws Exception {
        CTNMessage parent = topicToA();
        FragmentActivity host = openChat();
        // The topic from B sits in the left-side layout; performLongClick returns true only if a
        // listener handled the press, and it leaves the operation dialog as the latest one.
        assertTrue(firstRow(host).findViewById(R.id.layout_topic_left).performLongClick());
        View reply = ChatScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回复");
        reply.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        Bundle replyArgs = next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        // These argument keys are what turn ChatFragment into the reply page of the given message.
        assertTrue(replyArgs.getBoolean("isReply"));
        assertEquals(parent.getMsgId(), replyArgs.getString("msgId"));
    }

    @Test
    public void replyBarCountsTheRepliesAndOpeningThemReadsThem() throws Exception {
        CTNMessage parent = topicToA();
        FragmentActivity chat = openChat();
        CommonBody.TextBody text = new CommonBody.TextBody();
        text.setText("我来");
        // the reply arrives while the chat is open
        MsgSender.sendMessage(new TNMessage.Builder(0, B, A, parent.getMsgId()).content(text).build());
        // Delivery posts its update to the main thread; idling runs it before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = firstRow(chat);
        assertEquals(View.VISIBLE, row.findViewById(R.id.topic_left_reply).getVisibility());
        // One new reply out of one in total.
        assertEquals("1条新回复，共1条", ((TextView) row.findViewById(R.id.tv_topic_reply_left)).getText().toString());
        // the bar opens the replies, which reads them; there the message on top has no bar
        row.findViewById(R.id.topic_left_reply).performClick();
        // The started intent's arguments are opened as a fragment directly, which stands for A
        // opening the replies.
        FragmentActivity replies = open(shadowOf(chat).getNextStartedActivity().getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS));
        assertEquals(View.GONE, firstRow(replies).findViewById(R.id.topic_left_reply).getVisibility());
        // A freshly opened chat now shows only the total, because opening the replies marked the
        // reply as read.
        assertEquals("1条回复", ((TextView) firstRow(openChat()).findViewById(R.id.tv_topic_reply_left)).getText().toString());
    }

    @Test
    public void aTextMessagesReplyBarOpensItsReplies() throws Exception {
        NoticeTestSupport.accounts(A);
        ChatManager.getInstance().initialize(RuntimeEnvironment.getApplication(), A, "pwd");
        CommonBody.TextBody text = new CommonBody.TextBody();
        text.setText("收到吗");
        MsgSender.sendMessage(new TNMessage.Builder(0, B, A, null).content(text).build());
        CTNMessage parent = ChatDBManager.getMessages(A + "#" + B, null, 20, true).get(0);
        // The same text body is reused, now sent as a reply to the stored parent.
        MsgSender.sendMessage(new TNMessage.Builder(0, B, A, parent.getMsgId()).content(text).build());
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity chat = openChat();
        // The reply bar is found by its label; clicking it opens the replies of the text message.
        ChatScreens.text(chat.getWindow().getDecorView(), "1条新回复，共1条").performClick();
        Bundle replyArgs = shadowOf(chat).getNextStartedActivity().getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        assertEquals(parent.getMsgId(), replyArgs.getString("msgId"));
    }
}
