/*
 * Adds nothing of its own: the constructor passes the context and list to ClassifyBaseAdapter, and
 * subclasses supply the rows.
 */
package com.calsatec.chat.adapter;

import android.content.Context;

import com.syvero.toon.view.alphabetical.ClassifyBaseAdapter;

import java.util.List;

/**
 * 聊天模块里按字母分组的列表适配器：即公共的 {@link ClassifyBaseAdapter}（分组标题、分割线、
 * 点击与长按监听都在那里）。
 */
public abstract class ChatClassifyBaseAdapter<T> extends ClassifyBaseAdapter<T> {

    public ChatClassifyBaseAdapter(Context context, List<T> list) {
        super(context, list);
    }
}
