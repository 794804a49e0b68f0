/*
 * Drives the new-topic screen on Robolectric and checks what each account receives. setUp
 * registers AMY, BEN and CAT before every test, and tearDown closes them afterwards. compose opens
 * AMY's screen and polls until it has loaded. write then uses addAddress for the receiver rows,
 * fills the subject and one content, and calls send for the title bar, in that order. Each test
 * reads the outcome back from NativeApiServices, by account or by session, or from the intent the
 * screen starts next. The last test sends through TopicSender directly and opens only the
 * participants screen.
 */
package com.calsatec.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatec.chat.customviews.TmailAutoCompleteTextView;
import com.calsatec.chat.topic.NewTopicFragment;
import com.calsatec.chat.topic.TopicParticipantsFragment;
import com.calsatec.chat.topic.TopicSender;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;
import com.email.t.message.R;
import com.syvero.panel.MessageControlBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.calsatec.chat.ChatScreens.AMY;
import static com.calsatec.chat.ChatScreens.BEN;
import static com.calsatec.chat.ChatScreens.CAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Composing a topic (NewTopicFragment with its input bar) and sending it through the messaging
 * stand-in, the one-recipient rule, and the participants of a sent topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Before
    public void setUp() throws Exception {
        ChatScreens.accounts(AMY, BEN, CAT);
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failing ones included, so the accounts opened in setUp
        // are closed each time.
        ChatScreens.close();
    }

    /** Opens the new-topic screen of AMY and waits for her card to show as the sender. */
    private static SingleFragmentActivity compose() throws Exception {
        Bundle args = new Bundle();
        // NewTopicFragment reads these argument keys, so they must match it exactly; publish_type
        // is passed as 2.
        args.putString("topic_myTmail", AMY);
        args.putInt("publish_type", 2);
        final SingleFragmentActivity screen = ChatScreens.open(NewTopicFragment.class, args);
        // await calls the Callable repeatedly until it returns true. The list is laid out on each
        // poll because RecyclerView creates and binds its rows only during layout, and the
        // sender's name sits in one of those rows.
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChatScreens.layOut(screen.findViewById(R.id.new_topic_content_recycle));
                TextView name = screen.findViewById(R.id.txt_my_name);
                // The view is null until the row holding it has been bound, so the null check
                // keeps early polls from throwing.
                return name != null && "Amy".equals(name.getText().toString());
            }
        });
        return screen;
    }

    /** Types an address into a receiver row and confirms it with the keyboard's Next. */
    private static void addAddress(TmailAutoCompleteTextView row, String temail) {
        row.setText(temail);
        // Puts the cursor after the last character, as if the address had just been typed (for
        // "ben…" the index equals its length).
        row.setSelection(temail.length());
        // Simulates the keyboard's Next key, which calls the row's own editor-action handling;
        // setText alone does not confirm the address.
        row.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    private static void send(SingleFragmentActivity screen) {
        // The title bar's id comes from the com.tmailview resource package, not from the app's R.
        // The search for "发送" is scoped to this bar so it cannot hit the content bar's button of
        // the same text.
        View bar = screen.findViewById(com.tmailview.R.id.tmail_title_bar);
        ChatScreens.text(bar, "发送").performClick();
    }

    /** Fills the receiver rows, a subject and one text content, then presses 发送 in the title bar. */
    private static void write(SingleFragmentActivity screen, String receiver, String... ccs) {
        // Index 0 is the receiver row and index 1 the cc row; every cc is entered into that same
        // second row, one after another.
        List<TmailAutoCompleteTextView> rows = ChatScreens.all(screen.getWindow().getDecorView(), R.id.selected_tmail_edt);
        addAddress(rows.get(0), receiver);
        for (String cc : ccs) {
            addAddress(rows.get(1), cc);
        }
        ((EditText) screen.findViewById(R.id.new_topic_title_edit)).setText("周会");
        // The content bar's own "发送" only adds the typed text as a content item of the topic. It
        // must come before the title bar's send, or the topic would go out with no content and the
        // get(0) checks below would fail.
        MessageControlBar bar = screen.findViewById(R.id.new_topic_control_bar_view);
        bar.setText("明天十点");
        ChatScreens.text(bar, "发送").performClick();
        send(screen);
    }

    @Test
    public void receiverPickerListsMyContacts() throws Exception {
        // BEN is stored as AMY's contact before the screen opens, so the receiver picker has
        // exactly one entry to list.
        CdtpContact ben = new CdtpContact();
        ben.setMyTemail(AMY);
        ben.setTemail(BEN);
        ContactManager.getInstance().createContact(ben);
        SingleFragmentActivity screen = compose();
        screen.findViewById(R.id.add_tmail_btn).performClick();

        // The add button starts the picker as a new activity; its intent is built and set up here
        // so its list can be counted.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        final View page = Robolectric.buildActivity(SingleFragmentActivity.class, picker).setup().get().getWindow().getDecorView();
        ChatScreens.await(() -> ChatScreens.first(page, ListView.class).getCount() == 1);
    }

    @Test
    public void composeTopicAndSendItToReceiverAndCc() throws Exception {
        SingleFragmentActivity screen = compose();
        write(screen, BEN, CAT);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // BEN is the receiver; the poll ends once his topic list holds the sent topic.
                return !NativeApiServices.TopicManager.getTopicMessageList(BEN, null, 10, true).isEmpty();
            }
        });
        CTNMessage received = NativeApiServices.TopicManager.getTopicMessageList(BEN, null, 10, true).get(0);
        TopicBody topic = (TopicBody) received.getMsgBody();
        assertEquals("周会", topic.getTitle());
        assertEquals("明天十点", ((CommonBody.TextBody) topic.getContent().get(0).getBody()).getText());
        // The cc gets exactly one copy of the same topic.
        assertEquals(1, NativeApiServices.TopicManager.getTopicMessageList(CAT, null, 10, true).size());

        // then the topic chat of the sender opens
        Intent next = shadowOf(screen).getNextStartedActivity();
        // After a send the sender's topic chat opens; chatType 2 is the value that makes
        // ChatFragment show its topic list.
        assertEquals("com.calsatec.chat.view.ChatFragment", next.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals(2, next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS).getInt("chatType"));
    }

    @Test
    public void aContentDraggedTwoStepsIsSentTwoPlacesLower() throws Exception {
        SingleFragmentActivity screen = compose();
        List<TmailAutoCompleteTextView> rows = ChatScreens.all(screen.getWindow().getDecorView(), R.id.selected_tmail_edt);
        addAddress(rows.get(0), BEN);
        addAddress(rows.get(1), CAT);
        MessageControlBar bar = screen.findViewById(R.id.new_topic_control_bar_view);
        // Three contents sit below the header row at adapter positions 1, 2 and 3, in the order
        // they are added.
        for (String text : new String[] {"一", "二", "三"}) {
            // Cleared before each press so the click-time check does not drop the quick presses
            // that follow.
            NoticeFastClickUtils.clearLastClickTime();
            bar.setText(text);
            ChatScreens.text(bar, "发送").performClick();
        }
        RecyclerView list = screen.findViewById(R.id.new_topic_content_recycle);
        // A 320 by 4000 layout is tall enough for the header and all three rows, so every view
        // holder exists for findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        // ItemTouchHelper keeps its callback in the private field mCallback, and it attaches
        // itself to the list as an item decoration; the loop finds it among the decorations and
        // reads the callback by reflection.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback drag = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                drag = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        // the header row comes first; the dragged content passes over the next two, one step each
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(2);
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(3);
        // The same holder is moved twice, one step each: 一二三 becomes 二一三, then 二三一, the order
        // asserted at the end.
        drag.onMove(list, dragged, second);
        drag.onMove(list, dragged, third);

        NoticeFastClickUtils.clearLastClickTime();
        // This send goes through the title bar, so the reordered list is what BEN receives.
        send(screen);
        ChatScreens.await(() -> !NativeApiServices.TopicManager.getTopicMessageList(BEN, null, 10, true).isEmpty());
        List<String> texts = new ArrayList<>();
        TopicBody topic = (TopicBody) NativeApiServices.TopicManager.getTopicMessageList(BEN, null, 10, true).get(0).getMsgBody();
        for (TopicBody.TopicContentBody content : topic.getContent()) {
            texts.add(((CommonBody.TextBody) content.getBody()).getText());
        }
        assertEquals(Arrays.asList("二", "三", "一"), texts);
    }

    @Test
    public void oneReachableRecipientGetsASingleChatMessage() throws Exception {
        SingleFragmentActivity screen = compose();
        // zed is no account, so only ben is left and the topic goes as a single chat message
        write(screen, BEN, "zed@t.email");
        // The receiver's copy of a single chat is stored under "receiver#sender", here BEN + "#" +
        // AMY.
        final String benSession = BEN + "#" + AMY;
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !NativeApiServices.ChatServer.getMessageList(benSession, null, 10, true).isEmpty();
            }
        });
        CTNMessage received = NativeApiServices.ChatServer.getMessageList(benSession, null, 10, true).get(0);
        assertEquals("周会", ((TopicBody) received.getMsgBody()).getTitle());
        // BEN's topic list stays empty, which shows the message went only through ChatServer as a
        // single-chat message.
        assertTrue(NativeApiServices.TopicManager.getTopicMessageList(BEN, null, 10, true).isEmpty());
        // the unreachable address is listed before the single chat opens
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every dialog shown so far is searched, because the notice naming the unreachable
                // address need not be the latest one.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (ChatScreens.text(dialog.getWindow().getDecorView(), "zed@t.email") != null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void participantsOfASentTopicAreSenderReceiversAndCcs() throws Exception {
        // TopicSender is called without any screen: BEN as the only receiver, CAT as the only cc,
        // and an empty content list.
        TopicSender sender = new TopicSender();
        assertEquals(CdtpError.ErrorCode.ERROR_NO_ERROR, sender.sendTopic("周会", AMY, Arrays.asList(BEN),
                Arrays.asList(CAT), new ArrayList<TopicBody.TopicContentBody>()).getErrorCode());
        // The sender keeps her own copy too; its session id is the one the participants screen
        // needs.
        String session = NativeApiServices.TopicManager.getTopicMessageList(AMY, null, 10, true).get(0).getSessionId();

        Bundle args = new Bundle();
        args.putString("session_id", session);
        final SingleFragmentActivity screen = ChatScreens.open(TopicParticipantsFragment.class, args);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "3人参与" counts the sender, the receiver and the cc.
                return ChatScreens.text(screen.getWindow().getDecorView(), "3人参与") != null;
            }
        });
        // Laying the list out binds its rows, so all three title views exist before they are
        // collected.
        ChatScreens.layOut(screen.findViewById(R.id.topic_participants_list));
        List<TextView> names = ChatScreens.all(screen.getWindow().getDecorView(), R.id.item_participants_title);
        assertEquals(3, names.size());
        // The names come in the order sender, receiver, cc.
        assertEquals("Amy", names.get(0).getText().toString());
        assertEquals("Ben", names.get(1).getText().toString());
        assertEquals("Cat", names.get(2).getText().toString());
    }
}
