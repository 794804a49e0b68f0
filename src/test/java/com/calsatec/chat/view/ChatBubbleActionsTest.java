package com.calsatec.chat.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatec.chat.customviews.ChatRecyclerView;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ChatManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.push.MsgSender;
import com.email.t.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView list(View view) {
        if (view instanceof ChatRecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void longPressOnABubbleOffersReplyWhichOpensItsReplies() throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(A, B);
        new TmailInitManager().loginSuccess(A);
        ChatDBManager.initDbManger(A);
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, ChatFragment.class.getName())
                .putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS, args);
        FragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(host.getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_topic_left).performLongClick());
        View reply = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回复");
        reply.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        Bundle replyArgs = next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        assertTrue(replyArgs.getBoolean("isReply"));
        assertEquals(parent.getMsgId(), replyArgs.getString("msgId"));
    }
}
