/*
 * Adapts a TCommonDialogBean and a TDialogListener to the CommonDialogView base class. The bean's
 * texts and colors go into the super constructor, and the base class's ok, cancel and dismiss
 * callbacks are forwarded as confirm, cancel and dismiss with the matching button text.
 */
package com.syvero.toon.view.tdialog;

import android.content.Context;

import com.calsatec.customView.CommonDialogView;
import com.syvero.toon.view.bean.TCommonDialogBean;

/**
 * 按 {@link TCommonDialogBean} 构建的提示框：右按钮为确定、左按钮为取消（没有左按钮文字时只有确定），
 * 结果回调 {@link TDialogListener}，参数为所点按钮的文字（不点按钮而关闭时为 null）。
 */
public class TCommonDialogView extends CommonDialogView {

    /**
     * 提示框结果回调。
     */
    public interface TDialogListener {

        void doConfirm(String tag);

        void doCancel(String tag);

        void doDismiss(String tag);
    }

    /**
     * The bean must not be null, since it is read in the super call. The listener may be null, and
     * then every result is dropped. The left text passes to the base as an empty string when null,
     * and the left color is always 0.
     */
    public TCommonDialogView(Context context, final TCommonDialogBean bean, final TDialogListener listener) {
        super(context, bean.getTitle(), bean.getContent(), bean.getRightButText(), bean.getRightButColor(),
                bean.getLeftButText() != null ? bean.getLeftButText() : "", 0, new DialogViews_ask() {
                    @Override
                    public void doOk() {
                        if (listener != null) {
                            listener.doConfirm(bean.getRightButText());
                        }
                    }

                    @Override
                    public void doCancel() {
                        if (listener != null) {
                            listener.doCancel(bean.getLeftButText());
                        }
                    }

                    @Override
                    public void doDismiss() {
                        if (listener != null) {
                            listener.doDismiss(null);
                        }
                    }
                });
        // Runs after super, when the base class's message view exists; a color of 0 leaves it
        // unchanged.
        if (bean.getContentColor() != 0) {
            message.setTextColor(bean.getContentColor());
        }
    }
}
