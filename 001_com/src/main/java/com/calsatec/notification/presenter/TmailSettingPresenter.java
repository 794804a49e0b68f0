/*
 * Presenter for the tmail settings screen. Clicking an address opens its management page.
 * registerTmail opens registration, passing the backup path stored in shared preferences.
 * jumpNewEmail opens the first-contact page addressed to a fixed feedback mailbox. initData does
 * nothing, and onDestroyPresenter clears the view.
 */
package com.calsatec.notification.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calsatec.chat.firstcontact.FirstContactFragment;
import com.calsatec.common.util.SharedPreferencesUtil;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.contract.TmailSettingContract;
import com.calsatec.sdk.message.UserTamil;

public class TmailSettingPresenter implements TmailSettingContract.Presenter {

    private static final int REFRESH_LIST_VIEW_TAG = 1000;
    private TmailSettingContract.View mView;


    public TmailSettingPresenter(TmailSettingContract.View view) {
        this.mView = view;

    }

    @Override
    public void onDestroyPresenter() {
        mView  = null;
    }

    @Override
    public void initData() {
    }

    /**
     * 点击邮 箱地址，进入邮箱管理页面
     * @param userTamil 邮箱实体
     */
    @Override
    public void onItemClick(View view, UserTamil userTamil) {
        if (userTamil != null) {
            // Nothing happens for a null item. The context cast requires an Activity.
            MessageModel.getInstance().openMyTmailFragment((Activity)mView.getContext(), userTamil.getTmail());
        }
    }


    @Override
    public void registerTmail() {
        // The backup path is read as a String from the "backUpPath" preference and passed on as
        // is.
        MessageModel.getInstance().OpenRegisterActivity(mView.getContext(), SharedPreferencesUtil.getInstance().getObject("backUpPath", String.class), true, null);
    }

    /**
     * 进入反馈邮箱界面
     */
    @Override
    public void jumpNewEmail() {
        Bundle bundle = new Bundle();
        // The first-contact fragment reads its target address from the "groupTmail" argument.
        bundle.putString("groupTmail", "feedback@support.example");
        MessageModel.getInstance().openSingleFragment(mView.getContext(), "", bundle, FirstContactFragment.class);
    }

}
