/*
 * Defines the roles for the screen that lists all of a user's group chats, with search. The
 * presenter receives the tmail through setTmail, can remove and quit a group or create one, and
 * has an initRxBus step. The View shows the full list, keyword search results and a loading
 * indicator.
 */
package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.SearchGroupInfoBean;
import com.calsatec.chat.bean.TNPGroupChat;

import java.util.List;

public interface ChatTotalGroupContract {
    interface View extends IBaseView<Presenter> {
        void showLoading(String message);

        void cancelLoading();

        void showTotalData(List<TNPGroupChat> tNPGroupChats);

        void showSearchData(List<SearchGroupInfoBean> searchDataBeanList, String keyword);
    }

    interface Presenter extends IBasePresenter<View> {
        void setTmail(String tmail);

        void removeAndQuitChatGroup(final String removeTmail, final String currentTmail);

        void createGroupChat(final String myTmail);

        void initRxBus();
    }
}
