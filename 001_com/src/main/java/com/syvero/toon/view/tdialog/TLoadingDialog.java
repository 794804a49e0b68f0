/*
 * Loading dialog that sets whether it can be cancelled before showing it through the base class.
 */
package com.syvero.toon.view.tdialog;

import android.content.Context;

import com.calsatec.customView.BaseLoadingDialog;

/**
 * 加载中对话框（不带提示文字），可选择能否用返回键取消。
 */
public class TLoadingDialog extends BaseLoadingDialog {

    public TLoadingDialog(Context context) {
        super(context);
    }

    public void showLoading(boolean cancelable) {
        // Set before show, so the choice applies from the start; every call sets it again.
        setCancelable(cancelable);
        show(null);
    }
}
