/*
 * Pairs a view that shows a list of QR tmail entries with a presenter that loads the data, handles
 * a tapped entry, and offers one more jump action.
 */
package com.calsatec.notification.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.sdk.message.QRTmailBean;

import java.util.List;

public interface TmailQRListContract {
    interface View extends IBaseView<Presenter> {

        void refreshTmailDetailListView(List<QRTmailBean> temail);
    }

    interface Presenter extends IBasePresenter<View> {
        void initData();

        void onItemClick(QRTmailBean item);

        void JumpTlQRList();
    }

}
