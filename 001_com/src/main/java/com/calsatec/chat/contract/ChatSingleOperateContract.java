package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.sdk.entitys.CdtpTemail;

/**
 * Contract for the one-to-one chat settings screen.
 */
public interface ChatSingleOperateContract {

    interface View extends IBaseView<Presenter>{
        void setChatCheckStatus(boolean isChecked);
        void setChatTopStatus(boolean operateTop);
        void setChatBurnStatus(boolean isCheck);
        void setChatVIPStatus(boolean isCheck);
        void setChatBlackStatus(boolean isCheck);
        void showToast(int type, String message);

        void showOperateLoadingDialog(String message);
        void cancelOperateLoadingDialog();
        void setChatOperateHeadInfo(CdtpTemail cdtpTemail);
    }

    interface Presenter extends IBasePresenter<View>{
        void getTMailDetail(String myTmail, String tmail);
        /**
         * myTmail comes before talkerTmail here, as ChatGroupOperateContract.Presenter.setTopChat
         * also puts myTmail first.
         */
        void setTopChat(String myTmail, String talkerTmail, boolean isTop);
        /**
         * The switch setters share one order: myTmail, talkerTmail, sessionId, then the new state.
         * The three ids are all Strings, so a swapped call compiles.
         */
        void setDisturbStatus(String myTmail, String talkerTmail, String sessionId, boolean isChecked);
        void setBurnStatus(String myTmail, String talkerTmail, String sessionId, boolean isChecked);
        void setVIPStatus(String myTmail, String talkerTmail, String sessionId, boolean isChecked);
        void setBlackStatus(String myTmail, String talkerTmail, String sessionId, boolean isChecked);
        void reportClickListener(String myTmail, String reportId, String reportType);
        void onGoGroupFrame(String myTmail, String beVisitedTmail);
        /**
         * Unlike the group version, this takes myTmail and friendTmail instead of a path.
         */
        void onSetChatBackground(String myTmail, String friendTmail);
        void setChatBgObject(Object bgObject);

        void setResult();
        void openChatFiles(String talkerTmail, String myTmail);

        void openChatDBDataActivity(String myTmail, String talkerTmail);

        void onClearSingleChatMessages(String myTmail, String talkerTmail);
        void onBeginGroupChat(String myTmail);
        void openSearch(String myTemail, String talkerTemail, String sessionId);
    }
}
