/*
 * Answers three local search actions. Each one reads its parameters from the incoming LightBundle,
 * writes a result list back into the same bundle under S_SEARCH_RESULT_LIST, and resolves the
 * promise with its own action name. The session-page search joins contact matches with session
 * matches, after the sessions have been narrowed by the menu flag. The two chat searches first
 * resolve a single session, either from an explicit id or from one built out of the two addresses.
 * They then pass it to TmailSearchUtil.searchMessages, with a cap for single chats and without one
 * for group chats. Every lookup finishes before the promise is resolved.
 */
package com.calsatec.notification.search.localsearch;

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
 * 本地搜索的处理：会话页搜索给出联系人组与会话组；单聊搜索给出该会话最新的
 * {@link #CHAT_LOCAL_LIMIT} 条匹配消息（其余由“查看更多”的云端搜索分页给出）；群聊搜索给出全部匹配消息。
 */
public class TmailSearchViewState extends AbstractViewState {

    /**
     * Passed as the limit to searchMessages for single chats. Group chats pass -1, which that
     * method treats as no cap.
     */
    static final int CHAT_LOCAL_LIMIT = 20;

    @Action(TmailSearchAction.TMAIL_SEARCH_ACTION)
    public void searchSessionPage(LightBundle bundle, ActionPromise promise) {
        String query = bundle.getString(TmailSearchAction.Keys.QUERY, "");
        String myTemail = bundle.getString(TmailSearchAction.Keys.MY_TEMAIL, "");
        int flag = bundle.getInt(TmailSearchAction.Keys.SESSION_FLAG, 4096);
        // An empty MY_TEMAIL widens the search to every temail from TmailInitManager. A given one
        // restricts both contacts and sessions to that single account.
        List<String> temails = TextUtils.isEmpty(myTemail)
                ? new TmailInitManager().getTemails() : Collections.singletonList(myTemail);
        List<TmailSearchBean> result = new ArrayList<>();
        // An empty query or no accounts skips all lookups, but the bundle still gets an empty list
        // and the promise is still resolved, so the page always receives an answer.
        if (!TextUtils.isEmpty(query) && !temails.isEmpty()) {
            result.addAll(TmailSearchUtil.searchContacts(temails, query));
            // The boolean argument is true only for flag 4115. The list is still passed through
            // filter, where 4115 falls into the default branch and keeps every session.
            List<CTNSession> sessions = NativeApiServices.ChatServer.getSessionList(temails, flag == 4115);
            // Contacts are added before sessions, so the contact group comes first in the combined
            // list, and each group has its own first-flagged bean.
            result.addAll(TmailSearchUtil.searchSessions(filter(sessions, flag), query));
        }
        bundle.putValue(TmailSearchAction.Keys.S_SEARCH_RESULT_LIST, result);
        promise.resolve(TmailSearchAction.TMAIL_SEARCH_ACTION, bundle);
    }

    @Action(TmailSearchAction.SINGLE_CHAT_SEARCH_ACTION)
    public void searchSingleChat(LightBundle bundle, ActionPromise promise) {
        bundle.putValue(TmailSearchAction.Keys.S_SEARCH_RESULT_LIST, searchChat(bundle, CHAT_LOCAL_LIMIT));
        promise.resolve(TmailSearchAction.SINGLE_CHAT_SEARCH_ACTION, bundle);
    }

    @Action(TmailSearchAction.GROUP_CHAT_SEARCH_ACTION)
    public void searchGroupChat(LightBundle bundle, ActionPromise promise) {
        bundle.putValue(TmailSearchAction.Keys.S_SEARCH_RESULT_LIST, searchChat(bundle, -1));
        promise.resolve(TmailSearchAction.GROUP_CHAT_SEARCH_ACTION, bundle);
    }

    private static List<TmailSearchBean> searchChat(LightBundle bundle, int limit) {
        String query = bundle.getString(TmailSearchAction.Keys.QUERY, "");
        String myTemail = bundle.getString(TmailSearchAction.Keys.MY_TEMAIL, "");
        String talker = bundle.getString(TmailSearchAction.Keys.TALKER_TEMAIL, "");
        String sessionId = bundle.getString(TmailSearchAction.Keys.SESSION_ID, "");
        // Without an explicit session id, one is built from my address and the talker's. If the id
        // is still empty after that, no session is fetched and an empty list is returned.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = ChatUtils.makeSession(myTemail, talker);
        }
        CTNSession session = TextUtils.isEmpty(sessionId) ? null : NativeApiServices.ChatServer.getSession(0, sessionId);
        if (session == null) {
            return new ArrayList<>();
        }
        // The skip of 0 makes results start at the newest match.
        return TmailSearchUtil.searchMessages(Collections.singletonList(session), query, 0, limit);
    }

    /**
     * 按会话页当前菜单取会话：4097 群聊、4116 话题、4098 VIP，其他为全部（4115 时读的已是归档会话）。
     */
    static List<CTNSession> filter(List<CTNSession> sessions, int flag) {
        // Builds a new list and leaves the input untouched. For example, flag 4096 reaches the
        // default branch and keeps every session in its original order.
        List<CTNSession> result = new ArrayList<>();
        for (CTNSession session : sessions) {
            boolean keep;
            switch (flag) {
                case 4097:
                    keep = session.getType() == 1;
                    break;
                case 4116:
                    keep = session.getType() == 2;
                    break;
                case 4098:
                    keep = session.isVIP();
                    break;
                default:
                    keep = true;
                    break;
            }
            if (keep) {
                result.add(session);
            }
        }
        return result;
    }
}
