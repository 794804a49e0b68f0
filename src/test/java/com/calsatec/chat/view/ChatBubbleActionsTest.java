package com.calsatec.chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
 * ChatActionListener): its operation list's "回复" opens the replies of that message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleActionsTest {

    private static final String A = "amy@t.email";
    private static final String B = "ben@temail.com";

    @Test
    public void longPressOnABubbleOffersReplyWhichOpensItsReplies() throws Exception {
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
        MsgSender.sendMessage(new TNMessage.Builder(0, B, A, null).content(topic).build());
        CTNMessage parent = ChatDBManager.getMessages(A + "#" + B, null, 20, true).get(0);

        Bundle args = new Bundle();
        args.putString("myTmail", A);
        args.putString("talkerTmail", B);
        args.putInt("chatType", 0);
        FragmentActivity host = NoticeTestSupport.open(ChatFragment.class, args).getActivity();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ChatScreens.first(host.getWindow().getDecorView(), ChatRecyclerView.class);
        assertTrue(NoticeTestSupport.row(list, 0).findViewById(R.id.layout_topic_left).performLongClick());
        View reply = ChatScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回复");
        reply.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        Bundle replyArgs = next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        assertTrue(replyArgs.getBoolean("isReply"));
        assertEquals(parent.getMsgId(), replyArgs.getString("msgId"));
    }
}
