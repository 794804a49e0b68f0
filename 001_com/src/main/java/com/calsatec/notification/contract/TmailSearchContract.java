/*
 * Pairs the tmail search view with its presenter. The presenter reads its starting values from a
 * Bundle, runs local or cloud searches by keyword, and exposes those values through its getters.
 * The view hides the keyboard, shows results with the keyword or an empty state, and can hide the
 * "more results" entry.
 */
package com.calsatec.notification.contract;

import android.os.Bundle;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.notification.bean.TmailSearchBean;

import java.util.List;

/**
 * tmail 搜索
 */

public interface TmailSearchContract {
    interface View extends IBaseView<Presenter> {
        void dismissKeyBoard();

        void showEmpty();

        void refreshSearchResult(List<TmailSearchBean> result, String keyword);

        void hideMoreResult(boolean isHide);
    }

    interface Presenter extends IBasePresenter<TmailSearchContract.View> {

        void onItemClick(TmailSearchBean info);

        void gotoCloudsSearch(String keyword);

        /**
         * Call this before the getters, which return the values it stores.
         */
        void initBundle(Bundle bundle);

        void gotoSearch(String keyword);

        /**
         * 跳转时 我的tmail
         */
        String getMyTemail();

        /**
         * 跳转对方tmail
         */
        String getTalkerTemail();

        /**
         * 会话id
         */
        String getSessionId();

        /**
         * 消息标记 value : 1=tmail个人聊天
         */
        int getSessionFlag();

        /**
         * 搜索类型
         */
        int getSearchType();

    }
}
