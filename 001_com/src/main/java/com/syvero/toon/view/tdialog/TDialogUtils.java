/*
 * One instance method that builds and shows a TCommonDialogView in a single call.
 */
package com.syvero.toon.view.tdialog;

import android.content.Context;

import com.syvero.toon.view.bean.TCommonDialogBean;

/**
 * 对话框工具。
 */
public class TDialogUtils {

    /**
     * 创建并显示按 bean 构建的提示框。
     */
    public TCommonDialogView createCommonDialogDir(Context context, TCommonDialogBean bean,
                                                   TCommonDialogView.TDialogListener listener) {
        // The returned dialog is already shown, so callers can keep it to dismiss it later.
        TCommonDialogView dialog = new TCommonDialogView(context, bean, listener);
        dialog.show();
        return dialog;
    }
}
