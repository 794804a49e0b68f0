package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.List;

/**
 * Built on com.calsatec.common.base. Presenter extends IBasePresenter with no type argument, so it is
 * not tied to this View type.
 */
public interface MyTmailContract {

    interface View extends IBaseView<Presenter> {
        void showTmailTitle(String tmailTitle);

        void showCardListView(List<CdtpCard> cards);

        void showToast(String show);
    }

    interface Presenter extends IBasePresenter {
        void setDefaultCard(CdtpCard card);

        void showDeleteDialog(CdtpCard card);

        void openEditCard(String tmail, CdtpCard card);

        void openVcardReader(String tmail, CdtpCard card);

        void showBlackList(String tmail);

        void createVcard(String tmail);

        void getCardList(String tmail);

        void showQRCode(String tmail);

        void clickToDetailSetting(String tmail);
    }
}
