/*
 * Robolectric tests that drive the tcontactProvider routes through RouteCall against a CDTP test
 * backend. Before each test, setUp starts that backend, registers AMY and BEN, logs AMY in and
 * puts two entries in the device phone book. Binding a mobile number to a temail makes
 * getMobileContacts carry that temail for the matching phone contact, and counts it as one new
 * friend until the new-friends screen is opened; turning findability off hides it again. The
 * picker and source-selection screens are opened, rows are clicked and confirmed, and the chosen
 * temails are checked at the listener or in the route's value. Calls with missing permission or
 * arguments are expected to come back with an error.
 */
package com.syvero.tcontact;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.calsatec.chat.ChatScreens;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.business.newfriends.NewFriendsProvider;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.calsatec.sdk.services.NativeApiServices;
import com.syvero.standin.DevicePhoneBook;
import com.syvero.tcontact.chatcontact.ChatContactFragment;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tcontact.view.NewFriendsFragment;
import com.syvero.tcontact.view.SourceContactFragment;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.vcard.view.ItemListFragment;
import com.syvero.vcard.RouteCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * toon://tcontactProvider and the contact picker: phone contacts found by number become new
 * friends, the find-able switch hides a temail, the picker and the source selection return what was
 * chosen, and the rejected calls.
 */
@RunWith(RobolectricTestRunner.class)
public class TContactProviderTest {

    private static final String AMY = "amy@t.email";
    private static final String BEN = "ben@t.email";
    private static final String CARL = "carl@t.email";

    @Before
    public void setUp() throws Exception {
        // The backend is started before any temail is registered or logged in. AMY becomes the
        // logged-in owner that addContact and the picker request also name.
        CdtpTestSupport.start();
        NativeApiServices.registerTemail(AMY);
        NativeApiServices.registerTemail(BEN);
        new TmailInitManager().loginSuccess(AMY);
        // READ_CONTACTS is granted here so getMobileContacts can read the phone book;
        // faultsAreRejected denies it again to get a SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Ben's number is stored with spaces, while the tests bind "13800000003". They therefore
        // expect the lookup to match despite that formatting. Dora's number is never bound, so she
        // is the contact without a temail.
        DevicePhoneBook.add(RuntimeEnvironment.getApplication(), "Ben", "138 0000 0003");
        DevicePhoneBook.add(RuntimeEnvironment.getApplication(), "Dora", "13900000009");
    }

    /**
     * Asks the provider for the phone contacts afresh on every call, so the result reflects the
     * latest binding or findability change. Returns the first contact whose name matches exactly,
     * or null; callers dereference the result, so an unknown name fails with a
     * NullPointerException.
     */
    private static CdtpContact imported(String name) {
        Activity host = RouteCall.activity();
        List<?> contacts = (List<?>) RouteCall.call("tcontactProvider", "/getMobileContacts", "activity", host).value;
        for (Object o : contacts) {
            if (name.equals(((CdtpContact) o).getName())) {
                return (CdtpContact) o;
            }
        }
        return null;
    }

    /**
     * Returns the first ListView found under the screen's decor view, which is how each screen's
     * rows are reached.
     */
    private static ListView list(SingleFragmentActivity screen) {
        return ChatScreens.first(screen.getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void phoneContactWithATemailIsANewFriend() {
        RouteCall.call("tcontactProvider", "/bindTemailMobile", "mobile", "13800000003", "temail", BEN);
        assertEquals(BEN, imported("Ben").getTemail());
        assertNull(imported("Dora").getTemail());
        NewFriendsProvider app = new NewFriendsProvider();
        assertTrue(app.isImportedMobile());
        // Only Ben has a temail, so the count is 1.
        assertEquals(1, RouteCall.call("tcontactProvider", "/getNewFriendNum").value);

        Activity host = RouteCall.activity();
        app.openNewFriendsActivity(host);
        ListView friends = list(RouteCall.screen(host, NewFriendsFragment.class));
        assertEquals(1, friends.getCount());
        // The row's subtitle is expected to be the "新 · " prefix followed by the temail.
        assertEquals("新 · " + BEN, ((ItemListFragment.Item) friends.getItemAtPosition(0)).subtitle);
        // Opening the new-friends list is what resets the count from 1 to 0.
        assertEquals(0, RouteCall.call("tcontactProvider", "/getNewFriendNum").value);
    }

    @Test
    public void temailThatIsNotFindableIsNotFoundByNumber() {
        RouteCall.call("tcontactProvider", "/bindTemailMobile", "mobile", "13800000003", "temail", BEN);
        RouteCall.call("tcontactProvider", "/setTemailFindable", "temail", BEN, "searchStatus", false);
        assertEquals(false, RouteCall.call("tcontactProvider", "/getTemailFindable", "temail", BEN).value);
        // AMY's switch was never touched and reads true, so a temail is findable unless switched
        // off.
        assertEquals(true, RouteCall.call("tcontactProvider", "/getTemailFindable", "temail", AMY).value);
        // The binding made above still exists, but with findability off the number lookup no
        // longer yields BEN.
        assertNull(imported("Ben").getTemail());
    }

    /** Opens the contact picker as MessageModel.openChooseContact does; what the listener hears goes to heard. */
    private static SingleFragmentActivity picker(final List<String> heard) {
        // The request is built in the shape the helper reads: owner temail, item_select_type 2,
        // and CARL already in selected_list.
        Map<String, Object> request = new HashMap<>();
        request.put("my_tmail", AMY);
        request.put("item_select_type", 2);
        request.put("selected_list", new ArrayList<>(Arrays.asList(CARL)));
        SelectContactHelper.getInstance().initDataAndListener(request, new SelectContactHelper.SelectContactActionListener() {
            @Override
            public void onRightConfirmButtonAction(String dataJson, Activity activity) {
                // dataJson is decoded as a list of TmailDetail, and each tmail is recorded in
                // order; a back press records the marker "back" instead.
                for (TmailDetail d : JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class)) {
                    heard.add(d.getTmail());
                }
            }

            @Override
            public void onLeftBackButtonAction() {
                heard.add("back");
            }
        });
        Activity host = RouteCall.activity();
        // The helper is given its request and listener first, then the fragment is added under
        // request code 1001 and its screen is returned.
        SingleFragmentActivity.addFragment(host, "", new Bundle(), ChatContactFragment.class, 1001, true);
        return RouteCall.screen(host, ChatContactFragment.class);
    }

    @Test
    public void pickerHandsTheChosenContactsToTheListener() {
        addContact(BEN, 0);
        addContact(CARL, 0);
        List<String> heard = new ArrayList<>();
        // Backing out of the first picker must report only "back" and no selection.
        picker(heard).onBackPressed();
        assertEquals(Arrays.asList("back"), heard);

        SingleFragmentActivity screen = picker(heard);
        ListView picker = list(screen);
        // Both contacts are listed, including the preselected CARL.
        assertEquals(2, picker.getCount());
        for (int i = 0; i < 2; i++) {
            // Both rows are clicked, but only BEN is expected after confirming, so the click on
            // CARL's preselected row must leave CARL out of the result.
            picker.performItemClick(null, i, i);
        }
        RouteCall.findText(screen.getWindow().getDecorView(), "确定").performClick();
        // The back press after confirming must add nothing: heard ends with BEN and has no second
        // "back".
        screen.onBackPressed();
        assertEquals(Arrays.asList("back", BEN), heard);
    }

    @Test
    public void sourceSelectionResolvesTheChosenTemails() {
        // BEN has src 1 and CARL src 0; with selectType 1 the list is expected to show only the
        // src-1 contact.
        addContact(BEN, 1);
        addContact(CARL, 0);
        Activity host = RouteCall.activity();
        RouteCall selection = RouteCall.call("tcontactProvider", "/selectSourceActivity", "activity", host,
                "argId", AMY, "showTitle", "通讯录", "selectType", 1);
        SingleFragmentActivity screen = RouteCall.screen(host, SourceContactFragment.class);
        ListView source = list(screen);
        assertEquals(1, source.getCount());
        source.performItemClick(null, 0, 0);
        RouteCall.findText(screen.getWindow().getDecorView(), "确定").performClick();
        // The route's value resolves only after confirming, to the list of chosen temails.
        assertEquals(Arrays.asList(BEN), selection.value);
        // selectSourceParams with no arguments must fail.
        assertNotNull(RouteCall.call("tcontactProvider", "/selectSourceParams").error);
    }

    @Test
    public void faultsAreRejected() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(RouteCall.call("tcontactProvider", "/getMobileContacts", "activity", RouteCall.activity()).error
                instanceof SecurityException);
        // No import has happened in this test, so isImported reads false.
        assertEquals(false, RouteCall.call("tcontactProvider", "/isImported").value);
        // An empty mobile number is rejected, and so are a missing temail and an
        // openSourceActivity call that carries only the activity.
        assertNotNull(RouteCall.call("tcontactProvider", "/bindTemailMobile", "mobile", "", "temail", BEN).error);
        assertNotNull(RouteCall.call("tcontactProvider", "/getTemailFindable").error);
        assertNotNull(RouteCall.call("tcontactProvider", "/openSourceActivity", "activity", RouteCall.activity()).error);
    }

    private static void addContact(String temail, int src) {
        CdtpContact contact = new CdtpContact();
        contact.setMyTemail(AMY);
        contact.setTemail(temail);
        contact.setName(temail.substring(0, temail.indexOf('@')));
        contact.setSrc(src);
        NativeApiServices.ContactServer.jCreateContact(contact);
    }
}
