/*
 * Base for ListView adapters that keeps one live list, mList, and refreshes the view whenever that
 * list is replaced or cleared.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类：持有一个数据列表，子类只写 getView。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected final List<T> mList;

    public ArrayListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /**
     * 直接显示调用方的 list（不复制：调用方改了它再 notifyDataSetChanged）
     */
    public ArrayListAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    /**
     * 换成新数据（null 视为空）并刷新
     */
    public void setList(List<T> list) {
        // This clears and refills the same list object. With the two-argument constructor, that
        // list is the caller's own, so it is emptied and refilled too.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range returns null instead of throwing.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }
}
