package com.calsatec.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.customviews.msgitemview.ItemFileView;
import com.calsatec.chat.customviews.msgitemview.ItemImageView;
import com.calsatec.chat.customviews.msgitemview.ItemTextView;
import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.chat.itemholder.itemPanel.MessageTopicItem;
import com.calsatec.chat.topic.TopicParticipantsFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.message.CTNMessage;
import com.email.t.message.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A topic message bubble (MessageTopicItem): title, counts, one view per content (text, image,
 * file) drawn by ItemViewFactory, the reply bar and the taps on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBubbleTest {

    /**
     * Built again before each test; it gives the item a context and records the activities the
     * bubble starts.
     */
    private Activity activity;
    /**
     * Messages passed to onReplyMessage, in call order; JUnit makes a fresh list for each test
     * instance.
     */
    private final List<CTNMessage> replies = new ArrayList<>();
    /**
     * Only onReplyMessage records anything, and the other callbacks ignore their calls.
     */
    private final ChatActionListener listener = new ChatActionListener() {
        @Override
        public void onReplyMessage(CTNMessage message) {
            replies.add(message);
        }

        @Override
        public void onVideoDisplay(CTNMessage message, View refreshView, boolean asFile) {
        }

        @Override
        public void onGoTopicImg(View view, String fileId, List<CTNMessage> messages) {
        }

        @Override
        public void onMessageLongClick(CTNMessage message) {
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static TopicBody.TopicContentBody content(int type, MessageBody body) {
        TopicBody.TopicContentBody c = new TopicBody.TopicContentBody();
        c.setBodyType(type);
        c.setBody(body);
        return c;
    }

    private static CTNMessage topic(int chatType, TopicBody.TopicContentBody... contents) {
        TopicBody body = new TopicBody();
        body.setTitle("周会");
        body.setReceiveCount(2);
        body.setCcCount(1);
        // The contents keep their argument order, and the container's child order is checked
        // against it.
        body.setContent(new ArrayList<>(Arrays.asList(contents)));
        CTNMessage message = new CTNMessage();
        message.setMsgId("m1");
        message.setSessionId("amy@t.email#m1");
        message.setType(chatType);
        message.setContentType(30);
        message.setMsgBody(body);
        return message;
    }

    /**
     * createView must run before bindMessage, because binding fills the views created in parent;
     * the parent is returned so views can be found by id.
     */
    private ViewGroup bind(MessageTopicItem item, CTNMessage message) {
        FrameLayout parent = new FrameLayout(activity);
        item.createView(parent);
        item.bindMessage(message);
        return parent;
    }

    @Test
    public void topicBubbleDrawsTitleCountsAndEachContent() {
        CommonBody.TextBody text = new CommonBody.TextBody();
        text.setText("见 www.example.com");
        CommonBody.ImageBody image = new CommonBody.ImageBody();
        CommonBody.FileBody file = new CommonBody.FileBody();
        file.setDesc("议程.pdf");
        file.setSize(2048);
        // Body types 1, 3 and 14 are paired with text, image and file bodies, and the checks
        // expect ItemTextView, ItemImageView and ItemFileView in that order.
        CTNMessage message = topic(2, content(1, text), content(3, image), content(14, file));

        // With -1 the checks read the topic_left views; the reply test passes 1 and reads the
        // topic_right views.
        ViewGroup view = bind(new MessageTopicItem(activity, listener, -1), message);

        LinearLayout container = view.findViewById(R.id.topic_left_container);
        // title, divider, then text, image and file
        assertEquals(5, container.getChildCount());
        // Index 0 is the title in brackets, so 周会 becomes [周会]; index 1, the divider, is not
        // checked.
        assertEquals("[周会]", ((TextView) container.getChildAt(0)).getText().toString());
        assertTrue(container.getChildAt(2) instanceof ItemTextView);
        assertTrue(container.getChildAt(3) instanceof ItemImageView);
        assertTrue(container.getChildAt(4) instanceof ItemFileView);
        // The text view's first child holds the text unchanged, the web address included.
        assertEquals("见 www.example.com", ((TextView) ((ViewGroup) container.getChildAt(2)).getChildAt(0)).getText().toString());
        // The file view shows its description; the size of 2048 is not checked.
        assertEquals("议程.pdf", ((TextView) view.findViewById(R.id.item_file_desc)).getText().toString());
        // setReceiveCount(2) and setCcCount(1) are shown as 收件人2人 and 抄送1人.
        assertEquals("收件人2人", ((TextView) view.findViewById(R.id.topic_left_receiver_count)).getText().toString());
        assertEquals("抄送1人", ((TextView) view.findViewById(R.id.topic_left_cc_count)).getText().toString());
        // a topic chat shows no reply bar
        assertEquals(View.GONE, view.findViewById(R.id.topic_left_reply).getVisibility());

        // a tap on the counts opens the participants of the topic session
        view.findViewById(R.id.topic_left_receiver).performClick();
        // The tap starts a SingleFragmentActivity that hosts TopicParticipantsFragment and
        // receives the message's session id as session_id.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicParticipantsFragment.class.getName(), next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("amy@t.email#m1", next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS).getString("session_id"));
    }

    @Test
    public void replyBarCountsUnreadRepliesAndAnswersTheTap() {
        CommonBody.TextBody text = new CommonBody.TextBody();
        text.setText("好");
        // chatType 0 here shows the reply bar that chatType 2 hid in the first test.
        CTNMessage message = topic(0, content(1, text));
        message.setReplyCount(5);
        // Of the 5 replies, 2 are unread.
        message.setUnreadReplyCount(2);

        ViewGroup view = bind(new MessageTopicItem(activity, listener, 1), message);

        View bar = view.findViewById(R.id.topic_right_reply);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The unread count comes first and the total second, so 2 and 5 become 2条新回复，共5条.
        assertEquals("2条新回复，共5条", ((TextView) view.findViewById(R.id.tv_topic_reply_right)).getText().toString());
        // On the right-hand side the receiver row is hidden for this message.
        assertEquals(View.GONE, view.findViewById(R.id.topic_right_receiver).getVisibility());
        // The tap hands the bound message itself to onReplyMessage exactly once.
        bar.performClick();
        assertEquals(1, replies.size());
        assertSame(message, replies.get(0));
    }
}
