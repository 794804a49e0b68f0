/*
 * Declares the contract for starting a new chat. The Presenter sends a card and a message to a
 * list of chat ids and matches typed mail addresses. The View shows matches, the loading state and
 * the chosen addresses. The Presenter extends IBasePresenter as a raw type, so its type parameter
 * is erased here.
 */
package com.calsatec.chat.contract;

import com.calsatec.chat.bean.CreateChatReceiverBean;
import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

/**
 * 新建聊天的 contact
 */
public interface ChatCreateNewChatContract {

    interface View extends IBaseView<Presenter> {
        void handleSendSuccess();

        void showSendMsgLoadingDialog(boolean isLoading);

        void setSelectedTmailContent(List<TmailDetail> tmailDetails);

        void cancelSendMsgLoadingDialog();

        void illegalTmailRemind();

        void showMatchTmail(List<CreateChatReceiverBean> matchTmailReceiver, boolean isMatch);

    }


    /**
     * This IBasePresenter comes from com.calsatec.common.base, not the one the other contracts use,
     * and is used without a type argument.
     */
    interface Presenter extends IBasePresenter {
        /**
         * chatIds is a List<String>, so one call covers several receivers.
         */
        void sendMessage(CdtpCard cdtpCard, String msg, List<String> chatIds);

        void setMyTmail(String myTmail);

        void matchTmail(String matchTmail);

        /**
         * Returns a boolean directly, unlike matchTmail, which returns nothing.
         */
        boolean isMatchReceiver(String tmail);

        void clickToChooseTmail();
    }
}
