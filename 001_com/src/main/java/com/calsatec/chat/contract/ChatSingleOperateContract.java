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
        void getTMailDetail(String tmail, String myTmail);
        /**
         * dataKey comes before myTmail here. ChatGroupOperateContract.Presenter.setTopChat puts
         * myTmail first.
         */
        void setTopChat(String dataKey, String myTmail, boolean operateTop);
        /**
         * The switch setters share one order: dataKey, tnpOwner, myTmail, then the new state. The
         * three ids are all Strings, so a swapped call compiles.
         */
        void setDisturbStatus(String dataKey, String tnpOwner, String myTmail, boolean isChecked);
        void setBurnStatus(String dataKey, String tnpOwner, String myTmail, boolean isChecked);
        void setVIPStatus(String dataKey, String tnpOwner, String myTmail, boolean isChecked);
        void setBlackStatus(String dataKey, String tnpOwner, String myTmail, boolean isChecked);
        void reportClickListener(String dataKey, String myTmail, String content);
        void onGoGroupFrame(String dataKey, String myTmail);
        /**
         * Unlike the group version, this also takes dataKey along with the path.
         */
        void onSetChatBackground(String path, String dataKey);
        void setChatBgObject(Object targeGroup);

        void setResult();
        void openChatFiles(String groupTmail, String myTmail);

        void openChatDBDataActivity(String groupTmail, String myTmail);

        void onClearSingleChatMessages(String dataKey, String myTmail);
        void onBeginGroupChat(String currentTmail);
        void openSearch(String dataKey, String myTmail, String extra);
    }
}
