/*
 * Declares the blacklist screen's contract: the Presenter loads contacts for a mail address,
 * changes a contact's black status and opens the card reader, and the View shows the list and a
 * loading state.
 */
package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.sdk.entitys.CdtpContact;

import java.util.List;

public interface ChatContactBlackListContract {

    interface Presenter extends IBasePresenter<ChatContactBlackListContract.View> {
        void getList(String myTmail);

        void setBlackStatus(CdtpContact contact);

        void jumpToVcardReader(ChatReaderBean readerBean);
    }

    interface View extends IBaseView<Presenter> {
        void showList(List<CdtpContact> datas);

        /**
         * Takes the same CdtpContact type as Presenter.setBlackStatus.
         */
        void revocationBlacklist(CdtpContact contact);

        void showLoading();

        void cancelLoading();
    }
}
