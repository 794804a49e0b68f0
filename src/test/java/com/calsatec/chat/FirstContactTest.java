/*
 * Robolectric tests of FirstContactFragment with AMY and BEN logged in, AMY being the app's own
 * account and the sender. Each test opens the screen in a SingleFragmentActivity and fills the
 * address and message fields, or passes a group address as groupTmail. It then taps 完成 in the
 * shared title bar and polls until a chat is started or the expected toast appears. Two tests send
 * a first message to an address, and two try to join BEN's group, which is either open or
 * invitation only. tearDown destroys the opened screens so their bindings do not reach the next
 * test.
 */
package com.calsatec.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.firstcontact.FirstContactFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;
import com.email.t.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.calsatec.chat.ChatScreens.AMY;
import static com.calsatec.chat.ChatScreens.BEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First contact (FirstContactFragment): a message to a new address, and joining a group by its
 * address, which only an open group allows.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstContactTest {

    /**
     * Group address shared by the join tests: benGroup registers it under BEN, and the join tests
     * pass it to the screen as groupTmail.
     */
    private static final String GROUP = "g.reading@t.email";

    @Before
    public void setUp() throws Exception {
        // AMY comes first, so she is the app's own account and the sender in every test, and BEN
        // is the other party.
        ChatScreens.accounts(AMY, BEN);
    }

    @After
    public void tearDown() {
        // Without this, the screens of one test would keep their action-bus bindings into the
        // next.
        ChatScreens.close();
    }

    /**
     * Blocks until the my-name field shows "Amy", the name of the default card ChatScreens made,
     * so the fragment has finished loading before the test types or taps.
     */
    private static SingleFragmentActivity open(Bundle args) throws Exception {
        final SingleFragmentActivity screen = ChatScreens.open(FirstContactFragment.class, args);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Amy".equals(((TextView) screen.findViewById(R.id.txt_my_name)).getText().toString());
            }
        });
        return screen;
    }

    private static void done(SingleFragmentActivity screen) {
        // The text is searched only under the title bar; if the bar shows no 完成, text returns null
        // and the click throws NullPointerException, failing the test.
        View bar = screen.findViewById(com.tmailview.R.id.tmail_title_bar);
        ChatScreens.text(bar, "完成").performClick();
    }

    /** BEN's group of the given type (1 open, 0 invitation only). */
    private static void benGroup(int type) {
        // Registers the group directly with the group server so it exists before AMY's screen
        // looks it up; any error code other than 0 fails the setup.
        TNPGroupChat group = new TNPGroupChat();
        group.setGroupTmail(GROUP);
        group.setGroupName("读书会");
        group.setCreatorTmail(BEN);
        group.setGroupType(type);
        assertEquals(0, NativeApiServices.GroupServer.registerGroup(group).getErrorCode());
    }

    @Test
    public void firstMessageToAnAddressReachesItAndOpensTheChat() throws Exception {
        // With no arguments the screen takes an address and a message, the two fields typed next.
        SingleFragmentActivity screen = open(null);
        ((EditText) screen.findViewById(R.id.et_temail_address)).setText(BEN);
        ((EditText) screen.findViewById(R.id.et_message)).setText("你好");
        done(screen);

        final String benSession = BEN + "#" + AMY;
        final SingleFragmentActivity sender = screen;
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below can still take
                // it; the messages are not read until the chat has been opened.
                if (shadowOf(sender).peekNextStartedActivity() == null) {
                    return false;
                }
                // Scans the returned messages for a text body equal to 你好; bodies of any other
                // type are skipped.
                for (CTNMessage m : NativeApiServices.ChatServer.getMessageList(benSession, null, 10, true)) {
                    if (m.getMsgBody() instanceof CommonBody.TextBody
                            && "你好".equals(((CommonBody.TextBody) m.getMsgBody()).getText())) {
                        return true;
                    }
                }
                return false;
            }
        });
        Intent next = shadowOf(screen).getNextStartedActivity();
        Bundle chat = next.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        // The single chat opens with chatType 0, and the group chat in the join test with 1.
        assertEquals(BEN, chat.getString("talkerTmail"));
        assertEquals(0, chat.getInt("chatType"));
    }

    @Test
    public void anOutsideAddressWithoutACardOfMineIsRefusedWithAPrompt() throws Exception {
        // Removes AMY's default card, so she has no card to send from.
        ContactManager.getInstance().deleteMyCard(AMY, ContactManager.getInstance().getDefaultCard(AMY).getCardId());
        // open() would wait for "Amy", a name taken from the card just deleted, so the screen is
        // opened directly.
        final SingleFragmentActivity screen = ChatScreens.open(FirstContactFragment.class, null);
        ((EditText) screen.findViewById(R.id.et_temail_address)).setText("bob@gmail.com");
        ((EditText) screen.findViewById(R.id.et_message)).setText("你好");

        // The expected toast text comes from the app's string resource rather than being written
        // out.
        final String failed = screen.getString(R.string.message_file_send_fail);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap is repeated on every poll, so the fast-click guard is reset first;
                // otherwise a tap soon after the last one would be swallowed.
                NoticeFastClickUtils.clearLastClickTime();
                done(screen);
                // Only the latest toast counts; any other text keeps the poll going until it times
                // out.
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void anOpenGroupIsJoinedByItsAddress() throws Exception {
        // BEN owns the group, and AMY is not a member until the tap on 完成.
        benGroup(1);
        Bundle args = new Bundle();
        args.putString("groupTmail", GROUP);
        final SingleFragmentActivity screen = open(args);
        done(screen);

        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A successful join ends with the group chat being opened, and only then is
                // membership checked.
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        assertTrue(GroupChatManager.getInstance().isMyJoinedGroup(AMY, GROUP));
        Bundle chat = shadowOf(screen).getNextStartedActivity().getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS);
        assertEquals(GROUP, chat.getString("talkerTmail"));
        assertEquals(1, chat.getInt("chatType"));
    }

    @Test
    public void aGroupJoinedOnlyByInvitationRefusesTheApplication() throws Exception {
        // The type of 0 makes BEN's group refuse AMY's application.
        benGroup(0);
        Bundle args = new Bundle();
        args.putString("groupTmail", GROUP);
        SingleFragmentActivity screen = open(args);
        done(screen);

        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal arrives as this toast and no chat is opened.
                return "该群不接受申请".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // AMY is still not a member after the refusal.
        assertFalse(GroupChatManager.getInstance().isMyJoinedGroup(AMY, GROUP));
    }
}
