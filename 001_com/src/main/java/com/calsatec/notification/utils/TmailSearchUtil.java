/*
 * Turns local contacts, sessions and stored messages into TmailSearchBean lists, one list per
 * kind, each with its first bean flagged. Sessions and messages are matched with a
 * case-insensitive substring test using Locale.ROOT, so the result does not depend on the device
 * language. Message search reads every page of each session's history through NativeApiServices
 * before matching. It then sorts the matches newest first by timestamp and applies skip and limit,
 * so its cost grows with the whole history rather than with the page requested.
 */
package com.calsatec.notification.utils;

import android.text.TextUtils;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.services.NativeApiServices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 本地搜索：在我的联系人、会话与聊天记录（消息库 NativeApiServices）里找关键字（不分大小写），
 * 结果做成 TmailSearchBean，每组第一条标为 first。
 */
public class TmailSearchUtil {

    /**
     * 逐页读聊天记录时每页的条数。
     */
    private static final int PAGE = 200;

    private TmailSearchUtil() {
    }

    /**
     * 地址去掉 @ 及其后的域名部分（同 ChatUtils.getTmailSuffix）。
     */
    public static String removeMailSuffix(String tmail) {
        return ChatUtils.getTmailSuffix(tmail);
    }

    /**
     * False when either string is null or empty, so an empty keyword matches nothing. Example:
     * "Hello World" with "WORLD" compares "hello world" against "world" and returns true.
     */
    public static boolean contains(String text, String keyword) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword)
                && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    /**
     * 消息的文字（内容 JSON 的 text），没有文字时为空串。
     */
    public static String messageText(CTNMessage message) {
        // Content that is not a JSON object, or that has no text field, yields an empty string,
        // which contains never matches.
        String content = message == null ? null : message.getContent();
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            return new JSONObject(content).optString("text");
        } catch (JSONException e) {
            return "";
        }
    }

    private static void markFirst(List<TmailSearchBean> beans) {
        // Only index 0 is set, and an empty list is left as it is.
        if (!beans.isEmpty()) {
            beans.get(0).setFirst(true);
        }
    }

    /**
     * 各 temail 的联系人中名字、地址、职务、单位含关键字的。
     */
    public static List<TmailSearchBean> searchContacts(List<String> myTemails, String keyword) {
        List<TmailSearchBean> result = new ArrayList<>();
        // A null account list or an empty keyword returns an empty list without calling
        // ContactManager.
        if (myTemails == null || TextUtils.isEmpty(keyword)) {
            return result;
        }
        for (String myTemail : myTemails) {
            // Matching here is done by ContactManager.searchContact with the raw keyword, not by
            // contains.
            List<CdtpContact> contacts = ContactManager.getInstance().searchContact(myTemail, keyword);
            if (contacts == null) {
                continue;
            }
            for (CdtpContact contact : contacts) {
                TmailSearchBean bean = new TmailSearchBean(TmailSearchBean.TYPE_CONTACT);
                bean.setContact(contact);
                // A contact without a name is titled by its address after removeMailSuffix.
                bean.setTitle(TextUtils.isEmpty(contact.getName()) ? removeMailSuffix(contact.getTemail()) : contact.getName());
                bean.setMyTemail(myTemail);
                bean.setTalkerTemail(contact.getTemail());
                bean.setAvatar(contact.getAvartar());
                result.add(bean);
            }
        }
        markFirst(result);
        return result;
    }

    /**
     * 标题或对方地址含关键字的会话。
     */
    public static List<TmailSearchBean> searchSessions(List<CTNSession> sessions, String keyword) {
        List<TmailSearchBean> result = new ArrayList<>();
        if (sessions == null || TextUtils.isEmpty(keyword)) {
            return result;
        }
        for (CTNSession session : sessions) {
            // Only the session title and the talker address are tested, not any message text.
            if (contains(session.getTitle(), keyword) || contains(session.getTalkerTmail(), keyword)) {
                TmailSearchBean bean = new TmailSearchBean(TmailSearchBean.TYPE_SESSION);
                bean.setSession(session);
                bean.setTitle(TextUtils.isEmpty(session.getTitle()) ? session.getTalkerTmail() : session.getTitle());
                bean.setMyTemail(session.getMyTmail());
                bean.setTalkerTemail(session.getTalkerTmail());
                bean.setAvatar(session.getAvatarId());
                result.add(bean);
            }
        }
        markFirst(result);
        return result;
    }

    /**
     * 这些会话的聊天记录中文字含关键字的消息（撤回的除外），新的在前；跳过前 skip 条，
     * 最多 limit 条（limit 小于 0 为不限）。
     */
    public static List<TmailSearchBean> searchMessages(List<CTNSession> sessions, String keyword, int skip, int limit) {
        List<CTNMessage> found = new ArrayList<>();
        // owners runs parallel to found: index i in both lists belongs to the same match, so
        // sorting a list of indices keeps each message paired with its session.
        List<CTNSession> owners = new ArrayList<>();
        if (sessions != null && !TextUtils.isEmpty(keyword)) {
            for (CTNSession session : sessions) {
                for (CTNMessage message : sessionMessages(session.getSessionId())) {
                    if (message.getStatus() != 2 && contains(messageText(message), keyword)) {
                        found.add(message);
                        owners.add(session);
                    }
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        final List<CTNMessage> messages = found;
        // Larger timestamps sort first. Example: timestamps 100, 300 and 200 give the order [1, 2,
        // 0]. Equal timestamps keep their found order, because Collections.sort is stable.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer l, Integer r) {
                return Long.compare(messages.get(r).getTimestamp(), messages.get(l).getTimestamp());
            }
        });
        List<TmailSearchBean> result = new ArrayList<>();
        // skip counts positions in the sorted order, and limit counts beans produced. Example:
        // with 30 matches, skip 0 and limit 20 give the 20 newest, while skip 20 and limit -1 give
        // the other 10. A negative skip is treated as 0.
        for (int i = Math.max(0, skip); i < order.size() && (limit < 0 || result.size() < limit); i++) {
            CTNMessage message = found.get(order.get(i));
            CTNSession session = owners.get(order.get(i));
            TmailSearchBean bean = new TmailSearchBean(TmailSearchBean.TYPE_MESSAGE);
            bean.setMessage(message);
            bean.setSession(session);
            bean.setTitle(TextUtils.isEmpty(session.getTitle()) ? session.getTalkerTmail() : session.getTitle());
            bean.setMyTemail(session.getMyTmail());
            bean.setTalkerTemail(session.getTalkerTmail());
            bean.setAvatar(session.getAvatarId());
            result.add(bean);
        }
        markFirst(result);
        return result;
    }

    /**
     * 一个会话的全部聊天记录（不含话题回复），由新到旧逐页读出。
     */
    private static List<CTNMessage> sessionMessages(String sessionId) {
        // Each new page is inserted before the pages already read, and the next request is
        // anchored on the first message of the page just read. A page shorter than PAGE stops the
        // loop. For example, 450 messages take three requests (200, 200, 50), and 400 also take
        // three (200, 200, then an empty page).
        List<CTNMessage> all = new ArrayList<>();
        String anchor = null;
        while (true) {
            List<CTNMessage> page = NativeApiServices.ChatServer.getMessageList(sessionId, anchor, PAGE, true);
            if (page == null || page.isEmpty()) {
                break;
            }
            all.addAll(0, page);
            if (page.size() < PAGE) {
                break;
            }
            anchor = page.get(0).getMsgId();
        }
        return all;
    }
}
