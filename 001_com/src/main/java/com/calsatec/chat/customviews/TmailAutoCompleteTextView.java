/*
 * Recipient input in which choosing a suggestion leaves the typed text unchanged.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 收件人输入框：在 {@link NoCursorChangedEdit} 上按分词器给出"已输入部分 + 域名"的补全。
 * 选中一条补全时不把它拼进正在输入的部分：选中项由条目点击监听加入收件人，整个输入框随之按收件人重建。
 */
public class TmailAutoCompleteTextView extends NoCursorChangedEdit {

    public TmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public TmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The body is empty, so choosing a suggestion writes nothing into the field.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // 由 OnItemClickListener 把选中的地址变成收件人并重建文字
    }
}
