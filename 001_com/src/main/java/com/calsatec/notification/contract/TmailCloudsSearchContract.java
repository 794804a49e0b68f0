/*
 * Pairs a cloud search view, which can show an empty state, with a presenter that runs a keyword
 * search and handles a tapped result.
 */
package com.calsatec.notification.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.notification.bean.TmailSearchBean;

/**
 * 文件 搜索
 */

public interface TmailCloudsSearchContract {
    interface View extends IBaseView<Presenter> {
        void showEmpty();
    }

    interface Presenter extends IBasePresenter<TmailCloudsSearchContract.View> {
        /**
         * Takes the keyword together with a session flag that scopes the search.
         */
        void gotoSearch(String keyword, int sessionFlag);

        void onItemClick(TmailSearchBean info);
    }
}
