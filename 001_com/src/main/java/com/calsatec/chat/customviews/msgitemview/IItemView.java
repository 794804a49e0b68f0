package com.calsatec.chat.customviews.msgitemview;

import android.view.View;

/**
 * 话题气泡中一段内容的视图：先 {@link #obtainView()} 建出视图，再 {@link #bindData(Object)} 填数据。
 */
public interface IItemView<T> {

    View obtainView();

    void bindData(T data);
}
