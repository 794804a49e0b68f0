package com.calsatec.notification.search.localsearch;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.notification.search.cloudsearch.TmailCloudsSearchAction;

/**
 * 本地搜索的动作（由 TmailSearchViewState 处理，结果以同名送回搜索页）：
 * 会话页的搜索（联系人与会话）、单聊或群聊内的聊天记录搜索。关键字在 Keys.QUERY，
 * 结果列表在 Keys.S_SEARCH_RESULT_LIST。
 */
public class TmailSearchAction extends AbstractAction {

    public static final String TMAIL_SEARCH_ACTION = "tmail_search_action";
    public static final String SINGLE_CHAT_SEARCH_ACTION = "single_chat_search_action";
    public static final String GROUP_CHAT_SEARCH_ACTION = "group_chat_search_action";

    public interface Keys extends TmailCloudsSearchAction.Keys {
        String SESSION_FLAG = "a_session_flag";
        String MY_TEMAIL = "a_my_temail";
        String TALKER_TEMAIL = "a_talker_temail";
        String SESSION_ID = "a_session_id";
    }

    public TmailSearchAction(String name, LightBundle bundle) {
        super(name, bundle);
    }

    /**
     * 在会话页搜索：myTmail 为空时搜本机全部 temail；sessionFlag 为当前菜单（4097 群、4098 VIP、
     * 4115 归档、4116 话题，其他为全部会话）。
     */
    public static TmailSearchAction excuteSearchAction(String query, int sessionFlag, String myTmail) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(Keys.QUERY, query);
        bundle.putValue(Keys.SESSION_FLAG, sessionFlag);
        bundle.putValue(Keys.MY_TEMAIL, myTmail);
        return new TmailSearchAction(TMAIL_SEARCH_ACTION, bundle);
    }

    public static TmailSearchAction singleChatSearchAction(String query, String myTmail, String talkerTmail, String sessionId) {
        return new TmailSearchAction(SINGLE_CHAT_SEARCH_ACTION, chatBundle(query, myTmail, talkerTmail, sessionId));
    }

    public static TmailSearchAction groupChatSearchAction(String query, String myTmail, String talkerTmail, String sessionId) {
        return new TmailSearchAction(GROUP_CHAT_SEARCH_ACTION, chatBundle(query, myTmail, talkerTmail, sessionId));
    }

    private static LightBundle chatBundle(String query, String myTmail, String talkerTmail, String sessionId) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(Keys.QUERY, query);
        bundle.putValue(Keys.MY_TEMAIL, myTmail);
        bundle.putValue(Keys.TALKER_TEMAIL, talkerTmail);
        bundle.putValue(Keys.SESSION_ID, sessionId);
        return bundle;
    }
}
