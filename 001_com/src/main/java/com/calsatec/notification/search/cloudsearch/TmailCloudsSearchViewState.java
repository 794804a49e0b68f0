package com.calsatec.notification.search.cloudsearch;

import android.text.TextUtils;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.bean.TmailSearchBean;
import com.calsatec.notification.utils.TmailSearchUtil;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * “查看更多”的聊天记录搜索（group_chat_search_actions），按页给出：有 mTmail 与 groupid 时搜这一个会话，
 * 只有 mTmail 时搜它的全部会话，都没有时搜本机全部 temail 的会话。页码从 1 起，每页 pageSize（默认 20）条，
 * 新的在前；结果在 s_search_result_list，参数（关键字、页码、请求时间）原样带回。
 */
public class TmailCloudsSearchViewState extends AbstractViewState {

    static final int DEFAULT_PAGE_SIZE = 20;

    @Action(TmailCloudsSearchAction.GROUP_CHAT_SEARCH_ACTION)
    public void search(LightBundle bundle, ActionPromise promise) {
        String key = bundle.getString(TmailCloudsSearchAction.Keys.KEY, "");
        String myTemail = bundle.getString(TmailCloudsSearchAction.Keys.MTMAIL, "");
        String groupId = bundle.getString(TmailCloudsSearchAction.Keys.GROUPID, "");
        int pageNum = Math.max(1, bundle.getInt(TmailCloudsSearchAction.Keys.pageNum, 1));
        int pageSize = bundle.getInt(TmailCloudsSearchAction.Keys.pageSize, DEFAULT_PAGE_SIZE);
        List<TmailSearchBean> result = TmailSearchUtil.searchMessages(sessions(myTemail, groupId), key,
                (pageNum - 1) * pageSize, pageSize);
        bundle.putValue(TmailCloudsSearchAction.Keys.S_SEARCH_RESULT_LIST, result);
        promise.resolve(TmailCloudsSearchAction.GROUP_CHAT_SEARCH_ACTION, bundle);
    }

    private static List<CTNSession> sessions(String myTemail, String groupId) {
        List<CTNSession> result = new ArrayList<>();
        if (!TextUtils.isEmpty(myTemail) && !TextUtils.isEmpty(groupId)) {
            CTNSession session = NativeApiServices.ChatServer.getSession(0, ChatUtils.makeSession(myTemail, groupId));
            if (session != null) {
                result.add(session);
            }
            return result;
        }
        List<String> temails = TextUtils.isEmpty(myTemail)
                ? new TmailInitManager().getTemails() : Collections.singletonList(myTemail);
        if (temails.isEmpty()) {
            return result;
        }
        result.addAll(NativeApiServices.ChatServer.getSessionList(temails, false));
        result.addAll(NativeApiServices.ChatServer.getSessionList(temails, true));
        return result;
    }
}
