package com.calsatec.chat.topic;

import android.view.View;

/**
 * Tmail 正文和摘要删除事件
 *
 */

public interface OnTopicItemDeleteClick {

    /**
     * 删除事件
     */
    void onDeleteClick(View view, int position);
}
