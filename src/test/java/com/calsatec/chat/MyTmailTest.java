/*
 * Robolectric tests of MyTmailFragment for AMY, with AMY and BEN logged in. Each test waits until
 * the screen shows 剩余1024.00 and her name Amy before it acts. The rename test follows the nickname
 * row to ChatTmailResetNameFragment, which is started for a result, and builds that screen from
 * the captured intent. It then saves a new name there and feeds the rename screen's result intent
 * back to the settings screen. The removal test confirms the dialog and checks that AMY is gone
 * from the device's accounts and is no longer logged in on the link.
 */
package com.calsatec.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calsatec.chat.resetname.ChatTmailResetNameFragment;
import com.calsatec.chat.temailsetting.MyTmailFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.services.NativeApiServices;
import com.email.t.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.calsatec.chat.ChatScreens.AMY;
import static com.calsatec.chat.ChatScreens.BEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My T-Mail settings (MyTmailFragment): nickname, cloud space and cards of the account, renaming
 * it (ChatTmailResetNameFragment) and removing the account from this device.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTmailTest {

    @Before
    public void setUp() throws Exception {
        // AMY comes first and so is the app's own account.
        ChatScreens.accounts(AMY, BEN);
    }

    @After
    public void tearDown() {
        ChatScreens.close();
    }

    private static SingleFragmentActivity open() throws Exception {
        Bundle args = new Bundle();
        // targetTmail selects whose settings are shown.
        args.putString("targetTmail", AMY);
        final SingleFragmentActivity screen = ChatScreens.open(MyTmailFragment.class, args);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exact text matches: the space must read 剩余1024.00 and the nickname
                // Amy, the name of her default card.
                return ChatScreens.text(screen.getWindow().getDecorView(), "剩余1024.00") != null
                        && ChatScreens.text(screen.getWindow().getDecorView(), "Amy") != null;
            }
        });
        return screen;
    }

    @Test
    public void settingsShowTheAccountAndRenameIt() throws Exception {
        final SingleFragmentActivity screen = open();
        View root = screen.getWindow().getDecorView();
        // The one card is the default card that ChatScreens.accounts made for AMY.
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_card_list)).getAdapter().getCount());

        // the nickname row opens the rename screen, which gives the new name back
        ((View) ChatScreens.text(root, "显示名称").getParent()).performClick();
        // Started for a result, so the rename screen's answer can be handed back by receiveResult
        // below.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChatTmailResetNameFragment.class.getName(),
                started.intent.getStringExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS));
        // The started intent is only recorded, so the rename screen is built from it by hand.
        final SingleFragmentActivity rename = Robolectric.buildActivity(SingleFragmentActivity.class, started.intent).setup().get();
        // The first EditText under the fragment container is the name field.
        final EditText edit = ChatScreens.first(rename.findViewById(com.tmailview.R.id.main_layout_container), EditText.class);
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the current name has been filled in before typing over it.
                return "Amy".equals(edit.getText().toString());
            }
        });
        edit.setText("小艾");
        // The save action is in the rename screen's title bar.
        ChatScreens.text(rename.findViewById(com.tmailview.R.id.tmail_title_bar), "保存").performClick();
        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rename screen finishes once the save has gone through.
                return rename.isFinishing();
            }
        });
        // The new name is stored as AMY's display_name private setting.
        assertEquals("小艾", NativeApiServices.ContactServer.getPrivateSetting(AMY, "display_name"));

        // Hands the rename screen's result to the settings screen as if that screen had returned,
        // so the shown name changes.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        // 小艾 must now appear somewhere in the settings screen.
        assertTrue(ChatScreens.text(root, "小艾") != null);
    }

    @Test
    public void removingTheAccountLogsItOutOfThisDevice() throws Exception {
        SingleFragmentActivity screen = open();
        // The remove action first asks for confirmation in a dialog.
        screen.findViewById(R.id.my_temail_remove).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is found by its text 移除 in the dialog's own window, not in the
        // activity's.
        ChatScreens.text(dialog.getWindow().getDecorView(), "移除").performClick();

        ChatScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Removal finishes asynchronously, and the 移除成功 toast marks its end.
                return "移除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // AMY is no longer among the device's accounts, and her link is logged out.
        assertFalse(new TmailInitManager().getTemails().contains(AMY));
        assertFalse(NativeApiServices.linkIsLoggedIn(AMY));
    }
}
