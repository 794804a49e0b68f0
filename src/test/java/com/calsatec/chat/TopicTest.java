package com.calsatec.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calsatec.chat.customviews.TmailAutoCompleteTextView;
import com.calsatec.chat.topic.NewTopicFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;
import com.email.t.message.R;
import com.syvero.panel.MessageControlBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static com.calsatec.chat.ChatScreens.AMY;
import static com.calsatec.chat.ChatScreens.BEN;
import static com.calsatec.chat.ChatScreens.CAT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Composing a topic (NewTopicFragment with its input bar) and sending it through the messaging
 * stand-in; the participants of the sent topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Before
    public void setUp() throws Exception {
        ChatScreens.accounts(AMY, BEN, CAT);
    }

    /** Opens the new-topic screen of AMY and waits for her card to show as the sender. */
    private static SingleFragmentActivity compose() throws Exception {
        Bundle args = new Bundle();
        args.putString("topic_myTmail", AMY);
        args.putInt("publish_type", 2);
        final SingleFragmentActivity screen = ChatScreens.open(NewTopicFragment.class, args);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = screen.findViewById(R.id.txt_my_name);
                return name != null && "Amy".equals(name.getText().toString());
            }
        });
        return screen;
    }

    /** Types an address into a receiver row and confirms it with the keyboard's Next. */
    private static void addAddress(TmailAutoCompleteTextView row, String temail) {
        row.setText(temail);
        row.setSelection(temail.length());
        row.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    private static void send(SingleFragmentActivity screen) {
        View bar = screen.findViewById(com.tmailview.R.id.tmail_title_bar);
        ChatScreens.text(bar, "发送").performClick();
    }

    @Test
    public void composeTopicAndSendItToReceiverAndCc() throws Exception {
        SingleFragmentActivity screen = compose();
        List<TmailAutoCompleteTextView> rows = ChatScreens.all(screen.getWindow().getDecorView(), R.id.selected_tmail_edt);
        addAddress(rows.get(0), BEN);
        addAddress(rows.get(1), CAT);
        ((EditText) screen.findViewById(R.id.new_topic_title_edit)).setText("周会");
        MessageControlBar bar = screen.findViewById(R.id.new_topic_control_bar_view);
        bar.setText("明天十点");
        ChatScreens.text(bar, "发送").performClick();

        send(screen);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !NativeApiServices.TopicManager.getTopicMessageList(BEN, null, 10, true).isEmpty();
            }
        });
        CTNMessage received = NativeApiServices.TopicManager.getTopicMessageList(BEN, null, 10, true).get(0);
        TopicBody topic = (TopicBody) received.getMsgBody();
        assertEquals("周会", topic.getTitle());
        assertEquals("明天十点", ((CommonBody.TextBody) topic.getContent().get(0).getBody()).getText());
        assertEquals(1, NativeApiServices.TopicManager.getTopicMessageList(CAT, null, 10, true).size());

        // then the topic chat of the sender opens
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.calsatec.chat.view.ChatFragment", next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals(2, next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS).getInt("chatType"));
    }
}
