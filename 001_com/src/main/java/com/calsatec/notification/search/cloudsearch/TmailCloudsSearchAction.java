/*
 * Action that carries cloud search parameters in a LightBundle to the ActionDispatcher.
 * excuteSearchAction fills in the keyword, group id, temail, page number and build time, and
 * always tags the action with GROUP_CHAT_SEARCH_ACTION. Keys holds the bundle key names along with
 * the search-type ints 1000, 1001 and 1002, which are the same values TmailSearchPresenter
 * switches on.
 */
package com.calsatec.notification.search.cloudsearch;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

public class TmailCloudsSearchAction extends AbstractAction {

    /**
     * 查找当前会话剩余匹配的消息
     */
    public static final String GROUP_CHAT_SEARCH_ACTION = "group_chat_search_actions";
    /**
     * The factory below does not use this tag or SINGLE_CHAT_SEARCH_ACTION.
     */
    public static final String TMAIL_SEARCH_ACTION = "tmail_search_actions";
    public static final String SINGLE_CHAT_SEARCH_ACTION = "single_chat_search_actions";

    public TmailCloudsSearchAction(String action, LightBundle bundle) {
        super(action, bundle);
    }

    public interface Keys {
        /**
         * 搜索关键字
         */
        String QUERY = "query";
        /**
         * 会话搜索
         */
        int SESSION_TYPE = 1000;
        /**
         * 单聊关键字搜索
         */
        int SINGLE_CHAT_TYPE = 1001;
        /**
         * 群聊关键字搜索
         */
        int GROUP_CHAT_TYPE = 1002;
        /**
         * 搜索结果
         */
        String S_SEARCH_RESULT = "s_search_result";
        /**
         * 搜索结果list
         */
        String S_SEARCH_RESULT_LIST = "s_search_result_list";
        /**
         * Holds the time in milliseconds at which the action was built.
         */
        String REQUESTTIME = "requestTime";
        /**
         * 用于搜索较大数据时分页
         */
        String pageNum = "pageNum";
        /**
         * 用于搜索较大数据时分页
         */
        String pageSize = "pageSize";
        String MTMAIL = "mTmail";
        String GROUPID = "groupid";
        String KEY = "key";
    }

    /**
     * The keyword is stored under Keys.KEY ("key"), not Keys.QUERY. No pageSize value is put into
     * the bundle.
     */
    public static TmailCloudsSearchAction excuteSearchAction(String temail, String groupComnId,
                                                             int pageNum, String queryContent) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(TmailCloudsSearchAction.Keys.KEY, queryContent);
        bundle.putValue(TmailCloudsSearchAction.Keys.GROUPID, groupComnId);
        bundle.putValue(TmailCloudsSearchAction.Keys.MTMAIL, temail);
        bundle.putValue(TmailCloudsSearchAction.Keys.pageNum, pageNum);
        // Uses System.currentTimeMillis() at build time, so two searches for the same page still
        // carry different request times.
        bundle.putValue(TmailCloudsSearchAction.Keys.REQUESTTIME, System.currentTimeMillis());
        return new TmailCloudsSearchAction(GROUP_CHAT_SEARCH_ACTION, bundle);
    }
}
