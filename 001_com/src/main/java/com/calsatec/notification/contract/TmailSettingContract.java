/*
 * Pairs a view listing the user's tmail accounts with a presenter that loads them, handles a
 * tapped row, and starts creating or registering a tmail.
 */
package com.calsatec.notification.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.sdk.message.UserTamil;

import java.util.List;

public interface TmailSettingContract {
    interface View extends IBaseView<Presenter> {

        void refreshTmailDetailListView(List<UserTamil> temail);
    }

    interface Presenter extends IBasePresenter<View> {
        void initData();

        void onItemClick(android.view.View view, UserTamil item);

        void jumpNewEmail();

        void registerTmail();
    }

}
