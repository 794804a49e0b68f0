package com.calsatec.chat.topic;

import android.view.View;

/**
 * Tmail 正文和摘要点击事件
 *
 */
public interface OnTopicItemCutClick {

    /**
     * 点击事件
     */
    void onCutClick(View view, CharSequence text, int position);

    /**
     * 点击事件
     */
    void onTextClick(View view, CharSequence text, int position);
}
