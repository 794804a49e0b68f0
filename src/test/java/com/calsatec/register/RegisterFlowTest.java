/*
 * Tests the create-account flow against the test server started in setUp. The first test goes from
 * the launcher's welcome intent through AddNewTemailFragment to PersonInfoFragment and the session
 * screen. Others open screens directly with open() and show() and follow them through started().
 * Activation codes come from sentCode. The tests check results through the server's EVENTS log,
 * the saved temails of TmailInitManager and the default card. tearDown unbinds the three actions
 * from the shared ActionDispatcher.
 */
package com.calsatec.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.utils.NoticeCommonUtil;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.services.NativeApiServices;
import com.email.t.message.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static com.calsatec.notification.NoticeTestSupport.layout;
import static com.calsatec.notification.NoticeTestSupport.open;
import static com.calsatec.register.RegisterTestSupport.assertToast;
import static com.calsatec.register.RegisterTestSupport.codeInput;
import static com.calsatec.register.RegisterTestSupport.show;
import static com.calsatec.register.RegisterTestSupport.started;
import static com.calsatec.sdk.push.CdtpTestSupport.EVENTS;
import static com.calsatec.sdk.push.CdtpTestSupport.await;
import static com.calsatec.sdk.push.CdtpTestSupport.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a new account through the create-account screen: registration, activation by the code
 * the server sent where the domain asks for one, login and the saved account; and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    /**
     * Typing "Amy Li" on the default suffix makes the label show this address: lower case, with no
     * space.
     */
    private static final String AMY = "amyli@t.email";
    private static final String BOB = "bob@msgseal.com";

    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        TmailInitManager.sLogin_mode = "";
        // Clears the fast-click guard so a test's first tap is not dropped as too quick after an
        // earlier test's tap.
        NoticeFastClickUtils.clearLastClickTime();
    }

    @After
    public void tearDown() {
        ActionDispatcher.getInstance().unBind(AddNewTemailAction.class);
        ActionDispatcher.getInstance().unBind(IdentifyTemailAction.class);
        ActionDispatcher.getInstance().unBind(PersonInfoAction.class);
    }

    @Test
    public void newAccountOnAnOpenDomainIsRegisteredLoggedInAndSaved() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The welcome screen is opened by an intent action, which must resolve to WelcomeActivity.
        MessageModel.getInstance().openWelcomeActivity(launcher);
        Intent welcome = started("com.syvero.tmail.welcome");
        assertEquals(WelcomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(welcome, 0).activityInfo.name);
        View screen = ((AddNewTemailFragment) show(WelcomeActivity.class, welcome)).getView();

        ((EditText) screen.findViewById(R.id.et_input_user_name)).setText("Amy Li");
        assertEquals(AMY, ((TextView) screen.findViewById(R.id.tv_tmail_register_address_suffix)).getText().toString());
        // One tap registers, logs in, saves the account and creates a default card, all before
        // PersonInfoFragment opens.
        screen.findViewById(R.id.rv_get_user_tmail).performClick();

        // registered, logged in (onLoginResp 200 moves the flow on), saved, given a default card
        Intent personInfo = started(PersonInfoFragment.class);
        assertEquals(AMY, personInfo.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS).getString("myTmail"));
        assertTrue(EVENTS.contains("login " + AMY + " 200"));
        assertEquals(Collections.singletonList(AMY), new TmailInitManager().getTemails());
        // The default card first gets the address's local part as its name.
        assertEquals("amyli", ContactManager.getInstance().getDefaultCard(AMY).getName());

        // the last step names that card, backs the key pair up and opens the main screen
        assertTrue(NoticeCommonUtil.showCertTip());
        View info = ((PersonInfoFragment) show(SingleFragmentActivity.class, personInfo)).getView();
        ((EditText) info.findViewById(R.id.et_enter_name)).setText("Amy Li");
        info.findViewById(R.id.rv_next_step).performClick();
        started("com.syvero.tmail.session");
        assertFalse(NoticeCommonUtil.showCertTip());
        // The card's new name may be stored after the session screen opens, so it is awaited.
        assertTrue(await(() -> "Amy Li".equals(ContactManager.getInstance().getDefaultCard(AMY).getName())));
    }

    @Test
    public void invitedAddressIsActivatedByTheCodeItWasSent() throws Exception {
        View screen = open(AddNewTemailFragment.class, null).getView();
        // Selects the domain whose addresses need an activation code.
        chooseSuffix(screen, "@msgseal.com");
        ((EditText) screen.findViewById(R.id.et_input_user_name)).setText("bob");
        screen.findViewById(R.id.rv_get_user_tmail).performClick();

        Intent identify = started(IdentifyCodeFragment.class);
        assertEquals(BOB, identify.getBundleExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS).getString("temail"));
        IdentifyCodeView codeView = show(SingleFragmentActivity.class, identify).getView().findViewById(R.id.identify_code_view);
        // The code the server sent, read from the test server.
        String code = sentCode(BOB);

        // a wrong code is refused and the boxes are cleared for another try
        codeInput(codeView).setText(code.equals("000000") ? "111111" : "000000");
        assertToast(BOB + "激活失败!");
        // After a refusal the boxes are empty and nothing is saved.
        assertEquals(0, codeInput(codeView).length());
        assertTrue(new TmailInitManager().getTemails().isEmpty());

        codeInput(codeView).setText(code);
        started(PersonInfoFragment.class);
        assertTrue(NativeApiServices.ContactServer.isActivatedTmail(BOB));
        assertEquals(Collections.singletonList(BOB), new TmailInitManager().getTemails());
        assertEquals("bob", ContactManager.getInstance().getDefaultCard(BOB).getName());
        // Here login follows activation and is awaited, not checked at once.
        assertTrue(await(() -> EVENTS.contains("login " + BOB + " 200")));
    }

    @Test
    public void aBlankNameOrAnAddressAlreadyRegisteredIsRefused() throws Exception {
        View blank = open(AddNewTemailFragment.class, null).getView();
        ((EditText) blank.findViewById(R.id.et_input_user_name)).setText("   ");
        blank.findViewById(R.id.rv_get_user_tmail).performClick();
        assertToast(RuntimeEnvironment.getApplication().getString(R.string.register_tmail_check_tip1));
        assertTrue(EVENTS.isEmpty());

        // Cleared again, or the tap on the second screen could fall inside the fast-click window
        // and be dropped.
        NoticeFastClickUtils.clearLastClickTime();
        // AMY is registered first, so "amyli" on the default suffix is already taken.
        assertEquals(0, NativeApiServices.registerTemail(AMY).getErrorCode());
        View screen = open(AddNewTemailFragment.class, null).getView();
        ((EditText) screen.findViewById(R.id.et_input_user_name)).setText("amyli");
        screen.findViewById(R.id.rv_get_user_tmail).performClick();

        assertToast(RuntimeEnvironment.getApplication().getString(R.string.account_has_register));
        assertTrue(EVENTS.isEmpty());
        assertTrue(new TmailInitManager().getTemails().isEmpty());
    }

    @Test
    public void orgAddressIsActivatedOnceWithoutACard() throws Exception {
        String cat = "cat@org.msgseal.com";
        // Registering the org address answers 412, so the code screen is opened directly with the
        // address.
        assertEquals(412, NativeApiServices.registerTemail(cat).getErrorCode());
        Bundle args = new Bundle();
        args.putString("temail", cat);
        IdentifyCodeView codeView = open(IdentifyCodeFragment.class, args).getView().findViewById(R.id.identify_code_view);
        String code = sentCode(cat);

        codeInput(codeView).setText(code);
        started("com.syvero.tmail.session");
        assertTrue(await(() -> EVENTS.contains("login " + cat + " 200")));
        assertEquals(Arrays.asList(cat), new TmailInitManager().getTemails());
        // Unlike the other paths, no default card is created and the flow goes straight to the
        // session screen.
        assertNull(ContactManager.getInstance().getDefaultCard(cat));

        // the same code again: the account is active already
        codeInput(codeView).setText("");
        codeInput(codeView).setText(code);
        assertToast("已经激活!");
    }

    /** Picks suffix in the drop-down of the suffix label, once the server's domains are in. */
    private static void chooseSuffix(View screen, String suffix) throws Exception {
        // Final one-element holders, because the lambda cannot assign locals.
        final TextView label = screen.findViewById(R.id.tv_tmail_register_address_suffix);
        final PopupWindow[] popup = new PopupWindow[1];
        // Each try clears the click guard and taps the label again until a popup shows, which
        // needs the server's domains.
        assertTrue(await(() -> {
            NoticeFastClickUtils.clearLastClickTime();
            label.performClick();
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup[0] != null && popup[0].isShowing();
        }));
        RecyclerView list = popup[0].getContentView().findViewById(R.id.recycler_view);
        // Laid out so the popup's list creates its rows.
        layout(list);
        // the label's suffix is the one row marked
        int marked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.img_check).getVisibility() == View.VISIBLE) {
                assertEquals(label.getText().toString(), ((TextView) list.getChildAt(i).findViewById(R.id.txt_text1)).getText().toString());
                marked++;
            }
        }
        assertEquals(1, marked);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.txt_text1);
            if (suffix.equals(row.getText().toString())) {
                // Tapping the matching row must put that suffix on the label.
                row.performClick();
                assertEquals(suffix, label.getText().toString());
                return;
            }
        }
        // Reached only when no row offers the suffix.
        throw new AssertionError(suffix + " not offered");
    }
}
