/*
 * Router endpoint for the contacts module. Opening the source or select page first stores its
 * parameters in static fields, and the page later pulls them back through getSourceParams or
 * selectSourceParams. A selection's promise waits in sSelectPromise until finishSelect resolves or
 * rejects it. importPhoneBook turns phone book entries into CdtpContact records with vCard content
 * and saves them through ContactManager; the imported flag is set only after a save that reports
 * no error. New friends are worked out again on each call from ContactManager's unread phone
 * contacts.
 */
package com.syvero.tcontact.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.standin.DevicePhoneBook;
import com.syvero.standin.MobileDirectory;
import com.syvero.tcontact.view.NewFriendsFragment;
import com.syvero.tcontact.view.SourceContactFragment;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.vcard.utils.Screens;
import com.syvero.vcard.utils.VCards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;

/**
 * 联系人模块（toon://tcontactProvider）：原始通讯录（source）的查看与选择页及其参数，导入手机通讯录
 * （读手机的通讯录，经联系服务的号码目录找到对应的 temail，存入消息服务的手机联系人库），新的朋友
 * （导入后新出现、有 temail 的手机联系人），temail 绑定手机号，以及 temail 能否被手机号找到。
 */
public class TContactProvider implements IRouter {

    /** 当前原始通讯录页的参数 */
    private static Map<String, Object> sSourceParams;
    /** 当前原始通讯录选择页的参数（含 promise） */
    private static Map<String, Object> sSelectParams;
    /**
     * Promise of the open selection. selectSourceActivity and finishSelect change it under the
     * same class lock, so at most one selection is pending.
     */
    private static VPromise sSelectPromise;

    /**
     * 打开 argId（我的 temail）的原始通讯录页，标题为 showTitle。
     */
    public void openSourceActivity(Context activity, String argId, String showTitle) {
        // Throws instead of rejecting because this method has no promise, and the earlier page's
        // parameters stay as they were.
        if (TextUtils.isEmpty(argId)) {
            throw new IllegalArgumentException("no temail for the source contacts");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("argId", argId);
        params.put("showTitle", showTitle);
        // Replaces any earlier page's parameters, and is set before Screens.open so the page finds
        // them when it asks.
        sSourceParams = params;
        Screens.open(activity, SourceContactFragment.class, null, -1);
    }

    /**
     * 打开原始通讯录选择页：selectType 1 单选、2 多选；checkList 预先勾选，selectedList 已选（不可改）。
     * 确定时 resolve 选中的 temail 列表（ArrayList&lt;String&gt;），返回时 reject（CancellationException）。
     */
    public void selectSourceActivity(Context activity, String argId, String showTitle, int selectType,
                                     ArrayList<String> checkList, ArrayList<String> selectedList, VPromise promise) {
        if (TextUtils.isEmpty(argId)) {
            promise.reject(new IllegalArgumentException("no temail for the source contacts"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("argId", argId);
        params.put("showTitle", showTitle);
        params.put("selectType", selectType);
        // Null lists are stored as empty lists.
        params.put("checkList", checkList == null ? new ArrayList<String>() : checkList);
        params.put("selectedList", selectedList == null ? new ArrayList<String>() : selectedList);
        // Starting a second selection while one is open rejects the earlier caller with
        // CancellationException rather than leaving its promise unanswered. The swap holds the
        // same lock as finishSelect, so a result cannot reach the wrong promise.
        synchronized (TContactProvider.class) {
            if (sSelectPromise != null) {
                sSelectPromise.reject(new CancellationException("replaced by a new selection"));
            }
            sSelectParams = params;
            sSelectPromise = promise;
        }
        Bundle args = new Bundle();
        // The ARG_SELECT flag makes the page fetch sSelectParams instead of sSourceParams and show
        // checkable rows.
        args.putBoolean(SourceContactFragment.ARG_SELECT, true);
        Screens.open(activity, SourceContactFragment.class, args, -1);
    }

    public void selectSourceParams(VPromise promise) {
        // Reads the field once into a local, so the null check and the resolve see the same map
        // even if finishSelect clears the field in between.
        Map<String, Object> params = sSelectParams;
        if (params == null) {
            promise.reject(new NoSuchElementException("no source selection is open"));
        } else {
            promise.resolve(params);
        }
    }

    public void getSourceParams(VPromise promise) {
        Map<String, Object> params = sSourceParams;
        if (params == null) {
            promise.reject(new NoSuchElementException("no source contacts page is open"));
        } else {
            promise.resolve(params);
        }
    }

    /**
     * 选择页的结果：selected 为 null 表示取消。
     */
    public static synchronized void finishSelect(ArrayList<String> selected) {
        // Both fields are cleared before answering, so a repeated call finds no promise and does
        // nothing.
        VPromise promise = sSelectPromise;
        sSelectPromise = null;
        sSelectParams = null;
        if (promise == null) {
            return;
        }
        // Null means the page closed without confirming; an empty list is still a resolved, empty
        // selection.
        if (selected == null) {
            promise.reject(new CancellationException("selection cancelled"));
        } else {
            promise.resolve(selected);
        }
    }

    /**
     * resolve 手机联系人的情况：{imported 是否导入过, total 手机联系人数, newFriendNum 新的朋友数}。
     */
    public void getMobileContactParams(VPromise promise) {
        Map<String, Object> params = new HashMap<>();
        params.put("imported", ContactStore.isImported());
        // A null list from ContactManager counts as zero contacts.
        List<CdtpContact> all = ContactManager.getInstance().getAllPhoneContacts();
        params.put("total", all == null ? 0 : all.size());
        // newFriends() reloads and filters the unread list, so this count matches getNewFriend()
        // at the moment of the call.
        params.put("newFriendNum", newFriends().size());
        promise.resolve(params);
    }

    /**
     * 导入手机通讯录，resolve 导入的联系人（ArrayList&lt;CdtpContact&gt;）；没有读通讯录的权限或存入失败时 reject。
     */
    public void getMobileContacts(Context activity, VPromise promise) {
        try {
            promise.resolve(importPhoneBook(activity));
        } catch (SecurityException | IllegalStateException e) {
            promise.reject(e);
        }
    }

    /**
     * 读手机通讯录，经号码目录找到 temail，存入手机联系人库（新出现的为未读）。
     */
    static ArrayList<CdtpContact> importPhoneBook(Context context) {
        List<String[]> entries = DevicePhoneBook.readAll(context);
        List<String> mine = ContactManager.getInstance().getMyTemailList();
        String myTemail = mine == null || mine.isEmpty() ? null : mine.get(0);
        ArrayList<CdtpContact> contacts = new ArrayList<>();
        for (String[] entry : entries) {
            String name = entry[0];
            String phone = entry[1];
            // Entries without a phone number are dropped. An entry with a number but no name uses
            // the number as its name, e.g. [null, "123"] is stored with name "123".
            if (TextUtils.isEmpty(phone)) {
                continue;
            }
            // Whatever the directory returns is stored as it is; contacts left with an empty
            // temail are still imported, but newFriends() and the new friends page skip them.
            String temail = MobileDirectory.find(phone);
            // LinkedHashMap keeps the fields in insertion order: N, TEL, EMAIL.
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("N", TextUtils.isEmpty(name) ? phone : name);
            card.put("TEL", phone);
            card.put("EMAIL", temail);
            CdtpContact contact = new CdtpContact();
            contact.setName(TextUtils.isEmpty(name) ? phone : name);
            contact.setTemail(temail);
            contact.setMyTemail(myTemail);
            contact.setCardContent(VCards.build(card, null));
            contacts.add(contact);
        }
        // A null error counts as success. On failure the imported flag stays unset, and the
        // exception carries the error's description.
        CdtpError error = ContactManager.getInstance().importPhoneContacts(contacts);
        if (error != null && error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
            throw new IllegalStateException("import failed: " + error.getDescription());
        }
        ContactStore.setImported();
        return contacts;
    }

    /**
     * 把手机号 mobile 绑定到 temail（别人通讯录里有这个号码时可以找到 temail），resolve true。
     */
    public void bindTemailMobile(String mobile, String temail, VPromise promise) {
        // A false result from bind is rejected with IllegalArgumentException.
        if (MobileDirectory.bind(mobile, temail)) {
            promise.resolve(Boolean.TRUE);
        } else {
            promise.reject(new IllegalArgumentException("a mobile number and a temail are required"));
        }
    }

    /**
     * 设置 temail 能否被手机号找到，resolve 设置后的值。
     */
    public void setTemailFindable(String temail, boolean searchStatus, VPromise promise) {
        if (TextUtils.isEmpty(temail)) {
            promise.reject(new IllegalArgumentException("no temail"));
            return;
        }
        // Stored locally first, so getTemailFindable answers from the preference, and then passed
        // to the directory; the promise resolves with the requested value.
        ContactStore.setFindable(temail, searchStatus);
        MobileDirectory.setFindable(temail, searchStatus);
        promise.resolve(searchStatus);
    }

    /**
     * resolve temail 能否被手机号找到（没设置过时为 true）。
     */
    public void getTemailFindable(String temail, VPromise promise) {
        if (TextUtils.isEmpty(temail)) {
            promise.reject(new IllegalArgumentException("no temail"));
            return;
        }
        promise.resolve(ContactStore.isFindable(temail));
    }

    public boolean isImported() {
        return ContactStore.isImported();
    }

    /**
     * 新的朋友：未读的、有 temail（不是我自己的）的手机联系人。
     */
    public List<CdtpContact> getNewFriend() {
        return newFriends();
    }

    public void getNewFriendNum(VPromise promise) {
        promise.resolve(newFriends().size());
    }

    /**
     * 打开新的朋友页（打开后新的朋友都算已读）。
     */
    public void openNewFriendsActivity(Context context) {
        Screens.open(context, NewFriendsFragment.class, null, -1);
    }

    static List<CdtpContact> newFriends() {
        // Parsed fresh on every call; a null parse result gives an empty list.
        List<CdtpContact> unread = JsonConversionUtil.fromJsonList(
                ContactManager.getInstance().getUnreadPhoneContactsJson(), CdtpContact.class);
        List<String> mine = ContactManager.getInstance().getMyTemailList();
        List<CdtpContact> friends = new ArrayList<>();
        if (unread != null) {
            for (CdtpContact c : unread) {
                // Skips null entries, contacts without a temail, and contacts whose temail is one
                // of mine; a null list of my temails filters nothing out.
                if (c != null && !TextUtils.isEmpty(c.getTemail()) && (mine == null || !mine.contains(c.getTemail()))) {
                    friends.add(c);
                }
            }
        }
        return friends;
    }
}
