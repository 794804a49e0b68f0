/*
 * Contract for a settings row object that supplies its root view.
 */
package com.calsatec.chat.itemholder.itemView;

import android.view.View;

/**
 * 设置页、详情页中一行条目的公共接口：交出这一行的视图。
 */
public interface IBaseItemView {

    View getView();
}
