/*
 * Drives AccountManagerActivity over an account store that AccountTestSupport refills for each
 * test. The screen's list is read as the rows of the LinearLayout inside its NestedScrollView. The
 * last row is the add row, so a row count is always the number of shown accounts plus one. Rows
 * appear after the screen loads, so counts are polled, not read at once. Tests add accounts
 * through the /addLocalAccount route or through the add screen, ToongineActivity and a
 * TaipPlatformServer, then tap, quit and limit them.
 */
package com.syvero.taccount;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.ChatScreens;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.module.Mirror_toon_tcloud;
import com.syvero.standin.TaipPlatformServer;
import com.syvero.taccount.business.AddAccountActivity;
import com.syvero.taccount.business.CreateAccountActivity;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taip.Taip;
import com.syvero.taip.entity.AapInfoOut;
import com.syvero.toongine.adapter.ToongineActivity;

import host.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account manager screen (AccountManagerActivity -> AccountManagerFragment) listing the stored
 * accounts, taking a new one from /addLocalAccount or from a taip URL typed on the add screen (through
 * the web container and the TAIP platform stand-in), quitting one, opening a row, and its 5-account limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerScreenTest {

    private AccountManagerActivity activity;
    /**
     * Set by open; all row lookups and titles read from it.
     */
    private LinearLayout rows;

    @Before
    public void setUp() {
        AccountTestSupport.freshStore();
    }

    /**
     * Builds and resumes the screen, takes the first NestedScrollView's only child as the row
     * container, then waits for the expected count.
     */
    private void open(int expectedRows) throws Exception {
        activity = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        rows = (LinearLayout) ChatScreens.first(activity.getWindow().getDecorView(), NestedScrollView.class).getChildAt(0);
        waitForRows(expectedRows);
    }

    private void waitForRows(final int count) throws Exception {
        AccountTestSupport.waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == count;
            }
        });
    }

    /**
     * Each row, including the add row, is expected to be a ViewGroup whose first child is a
     * TextView holding its title.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsStoredAccountsNewestFirstWithoutHttpOnesAndTakesANewOneFromTheRoute() throws Exception {
        AccountTestSupport.store("taip://bank.example/", "Bank", "");
        AccountTestSupport.store("http://web.example/", "Web", "");
        AccountTestSupport.store("taip://shop.example/", "Shop", "");
        // Three rows: the two taip accounts plus the add row, since the http account is not
        // listed.
        open(3);
        // Newest first: Shop was stored last, so it leads.
        assertEquals(java.util.Arrays.asList("Shop", "Bank", "添加账号"), titles());

        // A platform answer with meta code 0 naming the app "Mail".
        AapInfoOut info = new AapInfoOut("{\"meta\":{\"code\":0,\"message\":\"\"},"
                + "\"data\":{\"name\":\"Mail\",\"icon\":\"i\",\"uiic\":\"u\"}}");
        info.setTaipUrl("taip://mail.example/info.json");
        // call() runs the route, which adds the account to the manager.
        AndroidRouter.open("toon", "accountService", "/addLocalAccount",
                Collections.<String, Object>singletonMap("appInfo", info)).call();

        // Bank, Shop, Mail and the add row; Mail goes to the top as the newest.
        waitForRows(4);
        assertEquals("Mail", titles().get(0));
    }

    @Test
    public void rowOpensItsIndexPageOnceOrSaysItHasNone() throws Exception {
        AccountTestSupport.store("taip://bank.example/", "Bank", "{\"indexNaap\":\"http://bank.example/home\"}");
        AccountTestSupport.store("taip://shop.example/", "Shop", "");
        // Shop is row 0 as the newer account and has no index page; Bank is row 1 with one.
        open(3);

        rows.getChildAt(0).performClick();
        // A row without an index page only shows a toast naming the account.
        assertEquals("已复制账号：Shop", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(1).performClick();
        // Tapped twice in a row; only one activity start may result.
        rows.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToongineActivity.class.getName(), started.getComponent().getClassName());
        assertNull("a second tap within 500 ms is dropped", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = StartApp.DeviceWebView.class)
    public void taipUrlTypedOnTheAddScreenJoinsTheManagerThroughThePlatformAndQuittingRevokesIt() throws Exception {
        // Port 0 lets the server pick a free port; declareUrl reports where it listens, and that
        // address is stored as the meta-data value.
        TaipPlatformServer platform = new TaipPlatformServer(0).load(new File("stubs/data/taip/platform.json")).start();
        // Set for the rest of the test and cleared in finally.
        System.setProperty(Mirror_toon_tcloud.PHONE_PROPERTY, "13800000000");
        try {
            AccountTestSupport.setMeta("taip_declare_url", platform.declareUrl());
            Robolectric.buildActivity(CreateAccountActivity.class).setup();
            View add = Robolectric.buildActivity(AddAccountActivity.class).setup().get().getWindow().getDecorView();
            EditText input = ChatScreens.first(add, EditText.class);
            // An http: address is refused on confirm with a format-error toast.
            input.setText("http://bank.demo/");
            ChatScreens.text(add, "确认").performClick();
            assertEquals("地址格式错误", ShadowToast.getTextOfLatestToast());

            String bank = AccountTestSupport.bankApp(platform);
            input.setText(bank + "getProxyInfo");
            // Moves the main looper's clock ahead one second, so tasks posted with a delay up to
            // then run before confirming.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ChatScreens.text(add, "确认").performClick();
            // ToongineActivity is built from the intent the add screen started.
            Robolectric.buildActivity(ToongineActivity.class, AccountTestSupport.nextStarted(ToongineActivity.class)).setup();
            // After the container, an AccountManagerActivity start is expected.
            AccountTestSupport.nextStarted(AccountManagerActivity.class);
            // Two rows: the new account and the add row.
            open(2);
            assertEquals("招商银行", titles().get(0));

            rows.getChildAt(0).performLongClick();
            // A long press opens a dialog; the quit item, then the confirm button, are found by
            // their text.
            ChatScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出账号").performClick();
            ChatScreens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            // Only the add row remains.
            waitForRows(1);
            assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
            assertTrue(AccountLocalStore.getAccountList().isEmpty());
            AccountTestSupport.TaipAnswer<Object> again = new AccountTestSupport.TaipAnswer<>();
            Taip.revokeIC(bank + "revokeIC", again);
            // Asking the platform to revoke again returns code -1003.
            assertTrue("the platform holds no grant any more", String.valueOf(again.get()).contains("-1003"));
        } finally {
            // Runs even when an assertion fails, so later tests see neither the property nor a
            // running server.
            System.clearProperty(Mirror_toon_tcloud.PHONE_PROPERTY);
            platform.stop();
        }
    }

    @Test
    public void addRowIsRefusedAtFiveStoredAccountsCountingHiddenOnes() throws Exception {
        // Four taip accounts plus one http account make five stored, though only four are listed.
        for (int i = 0; i < 4; i++) {
            AccountTestSupport.store("taip://a" + i + ".example/", "A" + i, "");
        }
        AccountTestSupport.store("http://web.example/", "Web", "");
        // Four listed accounts plus the add row, which is at index 4.
        open(5);

        rows.getChildAt(4).performClick();

        assertEquals("最多只能添加5个账号", ShadowToast.getTextOfLatestToast());
        // No screen opens after the refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
