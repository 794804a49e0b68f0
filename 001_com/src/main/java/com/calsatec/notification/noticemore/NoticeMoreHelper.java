/*
 * Static helpers behind the panel: they route grid item flags to screens, open settings and
 * search, and keep the assistant session as a JSON string in preferences under ASSISTANT_SP_KEY.
 * setAssistant writes that string and dispatches the refresh action so a bound NoticeMoreFragment
 * redraws. getAssistant parses the string into a CTNSession, and cleanAssistantUnread zeroes its
 * unread count. Screens open through MessageModel.openSingleFragment with a fragment class and
 * bundle.
 */
package com.calsatec.notification.noticemore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.tutils.SPUtils;
import com.calsatec.chat.creategroup.ChatSelectCreateGroupFragment;
import com.calsatec.chat.firstcontact.FirstContactFragment;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.view.ChatCreateSingleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.search.localsearch.TmailSearchFragment;
import com.calsatec.notification.setting.TmailSettingFragment;
import com.calsatec.sdk.message.CTNSession;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMoreHelper {
    public static final String ASSISTANT_SP_KEY = "assistant_sp_key";

    /**
     * A null activity does nothing, and flags other than 1 to 5 are ignored. Flags 3 and 5 both
     * start a new topic with the same bundle keys, differing only in the title string and the mode
     * argument passed to newTopic (1 or 2).
     */
    public static void onGridItemClick(Activity activity, String myTmail, int flag) {
        if (activity == null) {
            return;
        }
        switch (flag) {
            case 1:
                newContract(activity, myTmail);
                break;
            case 2:
                createGroup(activity, myTmail);
                break;
            case 3:
                Bundle tmailBundle = new Bundle();
                tmailBundle.putString("topic_myTmail", myTmail);
                String title = activity.getString(R.string.tip_new_tmail_title);
                tmailBundle.putString("topic_title", title);
                NewTopicHelper.newTopic(activity, tmailBundle, 1);
                break;
            case 4:
                scan(activity);
                break;
            case 5:
                Bundle topicBundle = new Bundle();
                topicBundle.putString("topic_myTmail", myTmail);
                String topicTitle = activity.getString(R.string.notice_more_new_topic);
                topicBundle.putString("topic_title", topicTitle);
                NewTopicHelper.newTopic(activity, topicBundle, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 小助手 sp 保存
     *
     * @param assistant 小助手会话 JSON
     */
    public static void setAssistant(String assistant) {
        // The value is written before dispatching, so a fragment redrawing on the refresh action
        // reads the new session.
        SPUtils.getInstance().put(ASSISTANT_SP_KEY, assistant);
        ActionDispatcher.getInstance().dispatch(NoticeMoreAction.refreshAssistantAction());
    }

    /**
     * Returns null when nothing is stored or the stored text does not parse as a JSON object.
     * Missing fields fall back to opt defaults: "" for strings, 0 for numbers, false for
     * isDisturb.
     */
    public static CTNSession getAssistant() {
        CTNSession cTnSession = null;
        try {
            String sp = SPUtils.getInstance().getString(ASSISTANT_SP_KEY, "");
            if (TextUtils.isEmpty(sp)) {
                return cTnSession;
            }
            JSONObject jsonObject = new JSONObject(sp);
            cTnSession = new CTNSession();
            cTnSession.setTitle(jsonObject.optString("title"));
            cTnSession.setAvatarId(jsonObject.optString("avatar"));
            cTnSession.setLastMsg(jsonObject.optString("desc"));
            cTnSession.setUnreadCount(jsonObject.optInt("unReadCount"));
            // The stored time is scaled by 1000 before it is set, e.g. 12 becomes 12000.
            cTnSession.setLastTime(jsonObject.optLong("lastTime") * 1000);
            cTnSession.setNoDisturb(jsonObject.optBoolean("isDisturb",false));
            // Every session built here gets the same fixed type, whatever the JSON holds.
            cTnSession.setType(51);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cTnSession;
    }

    /**
     * Rewrites the whole stored JSON with only unReadCount changed. It does not dispatch a
     * refresh, so callers must do that. If the stored text does not parse, the exception is
     * printed and nothing is written.
     */
    public static void cleanAssistantUnread() {
        try {
            String sp = SPUtils.getInstance().getString(ASSISTANT_SP_KEY, "");
            JSONObject jsonObject = new JSONObject(sp);
            jsonObject.put("unReadCount", 0);
            SPUtils.getInstance().put(ASSISTANT_SP_KEY, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void openSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        String set = activity.getString(R.string.setting);
        MessageModel.getInstance().openSingleFragment(activity, set,
                new Bundle(), TmailSettingFragment.class);
    }

    public static void openSearch(Activity activity) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The search screen opens with an empty title and this search type in its bundle.
        bundle.putInt("a_search_type", 1000);
        MessageModel.getInstance().openSingleFragment(activity, "", bundle, TmailSearchFragment.class);
    }

    /**
     * 新建通讯
     */
    private static void newContract(Activity activity, String myTmail) {
        MessageModel.getInstance().openSingleFragment(activity, "", null, FirstContactFragment.class);
    }

    /**
     * 创建群聊
     */
    public static void createGroup(Context activity, String myTmail) {
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", myTmail);
        MessageModel.getInstance().openSingleFragment(activity, "", bundle, ChatSelectCreateGroupFragment.class);
    }

    /**
     * 新建 Temail
     */
    private static void newTemail(Context activity, String myTmail) {
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", myTmail);
        bundle.putInt("chooseType", 1);
        MessageModel.getInstance().openSingleFragment(activity, "", bundle, ChatCreateSingleFragment.class);
    }

    /**
     * 调转到扫一扫
     */
    private static void scan(Activity activity) {
        String back = activity.getString(R.string.back);
        // The back string is passed as the scan screen's first label, with an empty second label.
        MessageModel.getInstance().openScanActivity(activity, back, "", 1, -1);
    }

}
