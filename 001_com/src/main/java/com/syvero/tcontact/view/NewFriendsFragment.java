/*
 * Lists every imported phone contact whose temail is not one of the user's own, marks the unread
 * ones with the new-mark string, and opens a chat on tap. The unread temails are gathered first
 * from ContactManager's JSON and then matched against the full phone contact list. Once the view
 * is created, all phone contacts are marked read.
 */
package com.syvero.tcontact.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.email.t.message.R;
import com.solbeto.router.AndroidRouter;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.vcard.view.ItemListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友页：手机通讯录中有 temail 的联系人（新出现的标“新”），点一个按往来记录打开聊天。
 * 打开后全部标为已读。
 */
public class NewFriendsFragment extends ItemListFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.tcontact_new_friends);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.tcontact_no_new_friends);
    }

    @Override
    protected List<Item> loadItems() {
        // Only temails are kept, so matching is by temail: two contacts that share a temail are
        // both marked new if either one is unread.
        List<String> unread = new ArrayList<>();
        List<CdtpContact> fresh = JsonConversionUtil.fromJsonList(
                ContactManager.getInstance().getUnreadPhoneContactsJson(), CdtpContact.class);
        if (fresh != null) {
            for (CdtpContact c : fresh) {
                unread.add(c.getTemail());
            }
        }
        List<String> mine = ContactManager.getInstance().getMyTemailList();
        List<Item> items = new ArrayList<>();
        List<CdtpContact> all = ContactManager.getInstance().getAllPhoneContacts();
        // A null contact list yields no items.
        if (all == null) {
            return items;
        }
        for (CdtpContact contact : all) {
            String temail = contact.getTemail();
            if (TextUtils.isEmpty(temail) || (mine != null && mine.contains(temail))) {
                continue;
            }
            // Unread entries show the new-mark string formatted with the temail; the others show
            // the bare temail.
            String subtitle = unread.contains(temail) ? getString(R.string.tcontact_new_mark, temail) : temail;
            items.add(new Item(contact.getName(), subtitle, contact));
        }
        return items;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every phone contact is marked read each time the view is created, after the base class
        // has set up the view.
        ContactManager.getInstance().readAllPhoneContacts();
    }

    @Override
    protected void onItemClick(Item item) {
        CdtpContact contact = (CdtpContact) item.data;
        Map<String, Object> params = new HashMap<>();
        params.put("activity", getActivity());
        params.put("talkerTmail", contact.getTemail());
        // The chat opens under the contact's stored owner temail, which importPhoneBook set to the
        // first of my temails.
        params.put("mTmail", contact.getMyTemail());
        params.put("sessionType", 0);
        params.put("backType", 0);
        AndroidRouter.open("tmail", "message", "/accordingRecordOpenChat", params).call();
    }
}
