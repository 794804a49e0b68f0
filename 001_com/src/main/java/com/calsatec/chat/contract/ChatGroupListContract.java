/*
 * Defines the roles for a list of group chats the user can check. The presenter loads groups for a
 * tmail id into refreshChatGroupListView, returns the checked groups on request, and offers a
 * send-message dialog for one group with a CTNMessage. The View also reflects the checked state on
 * its title button and shows or dismisses a loading dialog. No Model is declared here.
 */
package com.calsatec.chat.contract;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.sdk.message.CTNMessage;

import java.util.List;

/**
 * Built on the com.calsatec.common.base IBaseView and IBasePresenter, not the
 * com.syvero.toon.scan.contract ones most other contracts here use.
 */
public interface ChatGroupListContract {

    interface View extends IBaseView<Presenter> {
        void refreshChatGroupListView(List<TNPGroupChat> groupChatList);

        void checkTitleBtnStatus(boolean isChecked);

        void showLoadingDialog(boolean check);
        void dismissLoadingDialog();
    }

    interface Presenter extends IBasePresenter<View> {
        void initCharGroutData(String myTmailId);

        List<TNPGroupChat> getCheckedTNPGroupChat();

        void setBatchInvite(TNPGroupChat tnpGroupChat);

        void showSendMessageDialog(TNPGroupChat tnpGroupChat, String myTmailId, CTNMessage ctnMessage);
    }
}
