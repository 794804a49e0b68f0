/*
 * Serves the assistant conversation between the user's temail accounts and a fixed assistant
 * address. Sessions are gathered from every local account and then cleared of unread counts,
 * summarised into a JSON object for the home list, or used to open a chat through the
 * tmail/message route module. updateAssistantMain posts the summary update to the main handler.
 * The guide method opens a bundled HTML page in a policy fragment.
 */
package com.syvero.assistant.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.notification.noticemore.NoticeMoreHelper;
import com.calsatec.register.TmailPolicyFragment;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.message.CTNSession;
import com.email.t.message.R;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThreadPool;
import com.syvero.vcard.utils.Screens;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小助手模块（toon://assistant）：小助手是我的 temail 与 {@link #ASSISTANT_TMAIL} 之间的会话（系统通知与
 * 使用指南）。updateAssistant 把会话的摘要（标题、最后一条、未读数、时间、免打扰）交给首页
 * （NoticeMoreHelper.setAssistant）；open 打开与小助手的聊天并清零未读；openGroupGuide 打开加群指南。
 * 登录成功（MQ OnCdtpConnectionTopic.onLoginResp）时在主线程更新一次。
 */
public class AssistantProvider implements IRouter {

    /**
     * Sessions match the assistant only by exact equality with this talker address.
     */
    public static final String ASSISTANT_TMAIL = "assistanttalker@notice.example";
    /**
     * Asset URL loaded by the policy fragment for the group guide.
     */
    static final String GROUP_GUIDE = "file:///android_asset/assistant/group_guide.html";

    /**
     * 小助手的未读清零。
     */
    public void readMessage() {
        // Clears every matching session across all accounts before resetting the home badge.
        for (CTNSession session : sessions()) {
            ChatDBManager.clearUnreadCountBySessionId(session.getSessionId());
        }
        NoticeMoreHelper.cleanAssistantUnread();
    }

    /**
     * 打开与小助手的聊天（第一个 temail 的会话），并清零未读。
     */
    public void openAssistant(Context context) {
        // An Activity is required because the chat route receives it as its activity parameter.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("an activity is required to open the assistant");
        }
        // Only the first temail account is used as myTmail, even when several accounts have
        // assistant sessions.
        String myTmail = firstTemail();
        if (TextUtils.isEmpty(myTmail)) {
            throw new IllegalStateException("no temail account");
        }
        // Unread counts are cleared before the chat opens, whether or not the route then succeeds.
        readMessage();
        Map<String, Object> params = new HashMap<>();
        params.put("activity", context);
        params.put("sessionType", 0);
        params.put("myTmail", myTmail);
        params.put("talkerTmail", ASSISTANT_TMAIL);
        params.put("backType", 0);
        // The route is called without a Reject, so a failing chat route is only logged by
        // CPromise.
        AndroidRouter.open("tmail", "message", "/openChat", params).call();
    }

    /**
     * 由小助手会话生成摘要交给首页；没有 temail 时不做什么，还没有会话时给欢迎语。
     */
    public void updateAssistant() {
        // With no account it returns without calling setAssistant.
        if (TextUtils.isEmpty(firstTemail())) {
            return;
        }
        Context context = TAppManager.getContext();
        CTNSession latest = null;
        int unread = 0;
        boolean disturb = false;
        // Unread counts add up across accounts, disturb is true if any session has it, and the
        // newest session supplies the text; counts of 2 and 3 give 5.
        for (CTNSession session : sessions()) {
            unread += session.getUnreadCount();
            disturb |= session.isNoDisturb();
            if (latest == null || session.getLastTime() > latest.getLastTime()) {
                latest = session;
            }
        }
        try {
            JSONObject json = new JSONObject();
            json.put("title", context.getString(R.string.assistant_title));
            json.put("avatar", "");
            json.put("desc", latest != null && !TextUtils.isEmpty(latest.getLastMsg()) ? latest.getLastMsg()
                    : context.getString(R.string.assistant_welcome));
            json.put("unReadCount", unread);
            // Converts milliseconds to seconds by integer division, so 12345 ms becomes 12; with
            // no session the current time is used.
            json.put("lastTime", (latest != null ? latest.getLastTime() : System.currentTimeMillis()) / 1000);
            json.put("isDisturb", disturb);
            NoticeMoreHelper.setAssistant(json.toString());
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 登录成功后的更新（MQ 订阅），在主线程进行。
     */
    public void updateAssistantMain() {
        // Posting means the update always runs later on the main thread, even when this is called
        // from it.
        ThreadPool.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                updateAssistant();
            }
        });
    }

    /**
     * 打开加群指南页。
     */
    public void openGroupGuide(Context context) {
        // Falls back to the context from TAppManager when none is given.
        Context from = context != null ? context : TAppManager.getContext();
        Bundle args = new Bundle();
        args.putString(TmailPolicyFragment.POLICY_PATH, GROUP_GUIDE);
        args.putString(TmailPolicyFragment.TITLE, from.getString(R.string.assistant_group_guide));
        Screens.open(from, TmailPolicyFragment.class, args, -1);
    }

    private static String firstTemail() {
        List<String> temails = ContactManager.getInstance().getMyTemailList();
        // A null or empty account list gives null, which callers treat as having no account.
        return temails == null || temails.isEmpty() ? null : temails.get(0);
    }

    /**
     * 我各个 temail 与小助手的会话。
     */
    private static List<CTNSession> sessions() {
        List<CTNSession> result = new ArrayList<>();
        List<String> temails = ContactManager.getInstance().getMyTemailList();
        // A null account list yields an empty result, so callers loop zero times.
        if (temails == null) {
            return result;
        }
        for (String temail : temails) {
            List<CTNSession> list = ChatDBManager.getSessionList(temail, true);
            // An account whose session list is null is skipped.
            if (list == null) {
                continue;
            }
            for (CTNSession session : list) {
                if (ASSISTANT_TMAIL.equals(session.getTalkerTmail())) {
                    result.add(session);
                }
            }
        }
        return result;
    }
}
