package com.calsatec.contact;

import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.entitys.CdtpVCardTag;
import com.calsatec.sdk.push.CdtpTestSupport;
import com.solbeto.router.AndroidRouter;
import com.syvero.vcard.RouteCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The address book through the routes of toon://chatcontact (ChatContactProvider): contacts,
 * search, default card and the imported phone contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatContactRoutesTest {

    private static final String AMY = "amy@t.email";
    private static final String BEN = "ben@temail.com";

    /**
     * Each test gets a freshly started backend with both accounts logged in, so contacts from one
     * test do not reach the next.
     */
    @Before
    public void setUp() throws Exception {
        CdtpTestSupport.start();
        CdtpTestSupport.loggedIn(AMY, BEN);
    }

    /**
     * Builds the parameter map from alternating key and value arguments, so the argument count
     * must be even. A rejection becomes an AssertionError that carries the path and the cause.
     */
    private static Object ask(String path, Object... pairs) {
        return AndroidRouter.open("toon://chatcontact" + path, RouteCall.params(pairs)).getValue(e -> {
            throw new AssertionError(path, e);
        });
    }

    @Test
    public void contactsSearchAndDefaultCardAnswerFromTheAddressBook() {
        CdtpContact ben = new CdtpContact();
        ben.setMyTemail(AMY);
        ben.setTemail(BEN);
        ben.setName("Ben Wang");
        // An error code of 0 means the contact was stored. The route checks below depend on this.
        assertEquals(0, ContactManager.getInstance().createContact(ben).getErrorCode());

        assertTrue(((String) ask("/getContactList", "temail", AMY)).contains(BEN));
        assertTrue(((String) ask("/getContact", "temail", BEN, "mytemail", AMY)).contains("Ben Wang"));
        // The search text "wang" is lowercase, yet it must match the name "Ben Wang", so the
        // search is expected to ignore case.
        assertTrue(((String) ask("/searchContact", "temail", AMY, "searchTxt", "wang")).contains(BEN));
        // A search with no match answers with the empty list text "[]" and not null.
        assertEquals("[]", ask("/searchContact", "temail", AMY, "searchTxt", "zed"));
        assertTrue(((String) ask("/searchWebContact", "temail", AMY, "searchTxt", "ben")).contains(BEN));
        // An outside address is expected to count as an email address, while BEN's temail is not.
        assertEquals(true, ask("/isEmailAddress", "temail", "someone@example.org"));
        assertEquals(false, ask("/isEmailAddress", "temail", BEN));

        // Before any card exists, the default card id is -1.
        assertEquals(-1, ask("/getDefaultCardId", "temail", AMY));
        CdtpCard card = new CdtpCard();
        card.setTemail(AMY);
        card.setName("Amy");
        // The id returned by createMyCard is the one the route must report as the default.
        int id = ContactManager.getInstance().createMyCard(card);
        assertEquals(id, ask("/getDefaultCardId", "temail", AMY));
    }

    @Test
    public void phoneContactsAreImportedUnreadThenRead() {
        // Builds a vCard with a name and a single phone number written with spaces. The buildVcard
        // route turns it into the contact's card content.
        CdtpVCardInfo info = new CdtpVCardInfo();
        info.N = new CdtpVCardTag();
        info.N.m_value = "Dad";
        CdtpVCardTag tel = new CdtpVCardTag();
        tel.m_value = "138 0000 0000";
        info.TEL = Collections.singletonList(tel);
        CdtpContact dad = new CdtpContact();
        dad.setName("Dad");
        dad.setCardContent((String) ask("/buildVcard", "vcardInfo", info));

        // The import takes a list of contacts and answers with a CdtpError, where code 0 means
        // success.
        CdtpError imported = (CdtpError) ask("/importPhoneContacts", "contacts", new ArrayList<>(Collections.singletonList(dad)));
        assertEquals(0, imported.getErrorCode());
        assertTrue(((String) ask("/getUnreadPhoneContacts")).contains("Dad"));
        // The number is searched without spaces yet must match the spaced "138 0000 0000", and
        // exactly one contact is found.
        assertEquals(1, ((List<?>) ask("/getPhoneContactsByPhoneNumber", "phoneNumber", "13800000000")).size());

        // Marking every phone contact as read empties the unread list, but the full list still
        // holds Dad.
        ask("/readAllPhoneContacts");
        assertEquals("[]", ask("/getUnreadPhoneContacts"));
        assertTrue(((String) ask("/getAllPhoneContacts")).contains("Dad"));
        // BEN was never imported, so the phone-contact list must not contain him.
        assertFalse(((String) ask("/getAllPhoneContacts")).contains(BEN));
    }
}
