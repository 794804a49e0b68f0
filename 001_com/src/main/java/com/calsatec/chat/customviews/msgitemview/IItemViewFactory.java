/*
 * Contract for turning a content type and its data into a view.
 */
package com.calsatec.chat.customviews.msgitemview;

import android.view.View;

/**
 * 按内容类型造出内容视图并填好数据；不认识的类型返回 null。
 */
public interface IItemViewFactory<T> {

    View obtainItemView(int viewType, T data);
}
