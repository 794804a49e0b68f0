/*
 * Subclass of the clear-icon input that forwards the clear hook to an optional listener.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带清除键的输入框（同 {@link ClearEditText}），清除键清空文字后再通知 {@link OnTextDeleteListener}。
 */
public class EditTextWithDel extends ClearEditText {

    private OnTextDeleteListener mListener;

    public EditTextWithDel(Context context) {
        super(context);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnTextDeleteListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCleared() {
        if (mListener != null) {
            mListener.onTextDelete();
        }
    }

    public interface OnTextDeleteListener {
        void onTextDelete();
    }
}
