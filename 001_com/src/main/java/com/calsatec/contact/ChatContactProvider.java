/*
 * Exposes contact, phone-book, vCard, search and group operations as router endpoints, so callers
 * reach them by URI rather than by class. Each endpoint is a thin pass-through. It logs its own
 * URI, then delegates to the ContactManager singleton, ChatUtils, the NativeApiServices contact or
 * search servers, or MessageModel. The class keeps no state between calls; everything lives in
 * those delegates. Results come back in two ways: the import and update routes resolve the
 * VPromise, and the rest use the method's return value.
 */
package com.calsatec.contact;

import android.content.Context;
import android.os.Bundle;

import com.syvero.tlog.TLog;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

@RouterModule(host = "chatcontact", scheme = "toon")
public class ChatContactProvider implements IRouter {
    private static final String TAG = ChatContactProvider.class.getSimpleName();

    /**
     * The CdtpError from ContactManager travels back through vPromise.resolve; the method itself
     * returns nothing.
     */
    @RouterPath(value = "/importPhoneContacts")
    public void importPhoneContacts(ArrayList<CdtpContact> cdtpContactArrayList, VPromise vPromise) {
        TLog.logD(TAG, "toon://chatcontact/importPhoneContacts");
        CdtpError error = ContactManager.getInstance().importPhoneContacts(cdtpContactArrayList);
        vPromise.resolve(error);
    }

    /**
     * Same pattern as the import route: the update outcome reaches the caller only through
     * vPromise.resolve.
     */
    @RouterPath(value = "/updatePhoneContacts")
    public void updatePhoneContacts(ArrayList<CdtpContact> phoneContacts, VPromise vPromise) {
        TLog.logD(TAG, "toon://chatcontact/updatePhoneContacts");
        CdtpError error = ContactManager.getInstance().updatePhoneContacts(phoneContacts);
        vPromise.resolve(error);
    }

    /**
     * Unlike the import and update routes, the lookup result comes back as the return value rather
     * than through the promise.
     */
    @RouterPath(value = "/getPhoneContactsByPhoneNumber")
    public List<CdtpContact> getPhoneContactsByPhoneNumber(String phoneNum, VPromise vPromise) {
        TLog.logD(TAG, "toon://chatcontact/getPhoneContactsByPhoneNumber");
        return ContactManager.getInstance().getPhoneContactsByPhoneNumber(phoneNum);
    }

    /**
     * Returns the phone contact list already serialized as JSON text by ContactManager, not as
     * CdtpContact objects.
     */
    @RouterPath(value = "/getAllPhoneContacts")
    public String getAllPhoneContacts(VPromise vPromise) {
        TLog.logD(TAG, "toon://chatcontact/getAllPhoneContacts");
        return ContactManager.getInstance().getPhoneContactsJson();
    }

    /**
     * Also returns JSON text from ContactManager, like getAllPhoneContacts, but from its unread
     * query.
     */
    @RouterPath(value = "/getUnreadPhoneContacts")
    public String getUnreadPhoneContacts(VPromise vPromise) {
        TLog.logD(TAG, "toon://chatcontact/getUnreadPhoneContacts");
        return ContactManager.getInstance().getUnreadPhoneContactsJson();
    }

    /**
     * Delegates to ContactManager and returns nothing; no result is sent back to the caller.
     */
    @RouterPath(value = "/readAllPhoneContacts")
    public void readAllPhoneContacts(VPromise vPromise) {
        TLog.logD(TAG, "toon://chatcontact/readAllPhoneContacts");
        ContactManager.getInstance().readAllPhoneContacts();
    }

    /**
     * Takes only the account temail, with no promise, and returns the manager's int card id
     * directly.
     */
    @RouterPath(value = "/getDefaultCardId")
    public int getDefaultCardId(String myTemail) {
        TLog.logD(TAG, "toon://chatcontact/getDefaultCardId");
        return ContactManager.getInstance().getDefaultCardId(myTemail);
    }

    /**
     * buildVcard and parseVcard convert in opposite directions through ContactManager:
     * CdtpVCardInfo to vCard text here, and text back to CdtpVCardInfo in parseVcard.
     */
    @RouterPath(value = "/buildVcard")
    public String buildVcard(CdtpVCardInfo vcardInfo) {
        TLog.logD(TAG, "toon://chatcontact/buildVcard");
        return ContactManager.getInstance().buildVcard(vcardInfo);
    }

    @RouterPath(value = "/parseVcard")
    public CdtpVCardInfo parseVcard(String vcard) {
        TLog.logD(TAG, "toon://chatcontact/parseVcard");
        return ContactManager.getInstance().parseVcard(vcard);
    }

    /**
     * The check is done by the ChatUtils singleton, not by ContactManager.
     */
    @RouterPath(value = "/isEmailAddress")
    public boolean isEmailAddress(String temail) {
        TLog.logD(TAG, "toon://chatcontact/isEmailAddress");
        return ChatUtils.getInstance().isEmailAddress(temail);
    }

    /**
     * Passes both addresses unchanged to the native ContactServer and returns its string as is.
     */
    @RouterPath(value = "/getContact")
    public String getContact(String curTemial, String myTemial) {
        TLog.logD(TAG, "toon://chatcontact/getContact");
        return NativeApiServices.ContactServer.getContact(curTemial, myTemial);
    }

    @RouterPath(value = "/getContactList")
    public String getContactList(String myTemail) {
        TLog.logD(TAG, "toon://chatcontact/getContactList");
        return NativeApiServices.ContactServer.getContactList(myTemail);
    }

    /**
     * searchContact uses NativeApiServices.SearchServer.queryContact, while searchWebContact uses
     * ContactServer.searchWebContactListFromServer; both take the same arguments in the same order
     * and return strings.
     */
    @RouterPath(value = "/searchContact")
    public String searchContact(String myTemail, String searchTxt) {
        TLog.logD(TAG, "toon://chatcontact/searchContact");
        return NativeApiServices.SearchServer.queryContact(myTemail, searchTxt);
    }

    @RouterPath(value = "/searchWebContact")
    public String searchWebContact(String myTemail, String searchTxt) {
        TLog.logD(TAG, "toon://chatcontact/searchWebContact");
        return NativeApiServices.ContactServer.searchWebContactListFromServer(myTemail, searchTxt);
    }

    /**
     * Returns TNPGroupChat objects rather than the JSON strings the native-server routes give
     * back.
     */
    @RouterPath(value = "/getMyGroupList")
    public List<TNPGroupChat> getMyGroupList(String myTemail) {
        TLog.logD(TAG, "toon://chatcontact/getMyGroupList");
        return ContactManager.getInstance().getMyGroupList(myTemail);
    }

    /**
     * This route and registerGroupCustomExtra write no URI log and hand all arguments straight to
     * the MessageModel singleton; s is a BaseTitleFragment subclass passed through unchanged.
     */
    @RouterPath(value = "/openSingleFragment")
    public void openSingleFragment(Context context, String tag, String routerTag, Bundle extras, Class<? extends BaseTitleFragment> s){
       MessageModel.getInstance().openSingleFragment(context,tag,routerTag,extras,s);
    }

    @RouterPath(value = "/registerGroupCustomExtra")
    public void registerGroupCustomExtra(String myTemail) {
        MessageModel.getInstance().registerGroupCustomExtra(myTemail);
    }

}
