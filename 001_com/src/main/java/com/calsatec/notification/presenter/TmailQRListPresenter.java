/*
 * Presenter that lists the user's own temail addresses for QR codes. initData reads the addresses
 * from ContactManager, wraps each one in an unselected QRTmailBean, appends them to mDataList and
 * passes the list to the view. A click opens the QR page for that address. onDestroyPresenter
 * clears the list and sets it to null, so initData must not run after it.
 */
package com.calsatec.notification.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.syvero.card.router.MessageModuleRouter;
import com.syvero.toon.view.ToastUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.contract.TmailQRListContract;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.message.QRTmailBean;

import java.util.ArrayList;
import java.util.List;

public class TmailQRListPresenter implements TmailQRListContract.Presenter {

    private TmailQRListContract.View mView;
    private List<QRTmailBean> mDataList;
    /**
     * Label that onItemClick compares against item names: an item with this exact name shows a
     * toast instead of opening a QR page.
     */
    private String content = "自定义生成二维码";
    private MessageModuleRouter messageModuleRouter;

    public TmailQRListPresenter(TmailQRListContract.View view) {
        this.mView = view;
        mDataList = new ArrayList<>();
        messageModuleRouter = new MessageModuleRouter();
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
    }

    @Override
    public void initData() {
        // If the list is null or empty, no beans are added, but the view is still refreshed with
        // the current list.
        List<String> myTmailList = ContactManager.getInstance().getMyTemailList();
        if (myTmailList != null && myTmailList.size() > 0) {
            for (String myTmail : myTmailList) {
                QRTmailBean bean = new QRTmailBean();
                bean.setName(myTmail);
                bean.setSelect(false);
                mDataList.add(bean);
            }
        }
        mView.refreshTmailDetailListView(mDataList);
    }


    @Override
    public void onItemClick(QRTmailBean qrTmailBean) {
        // A null bean also falls through to the toast branch.
        if (qrTmailBean != null && !TextUtils.equals(qrTmailBean.getName(), content)) {
            MessageModel.getInstance().openQRTmail((Activity) mView.getContext(), qrTmailBean.getName(), 0);
        } else {
            //自定义二维码页面
            ToastUtils.showTextToast("自定义二维码页面");
        }
    }

    @Override
    public void JumpTlQRList() {
    }
}
