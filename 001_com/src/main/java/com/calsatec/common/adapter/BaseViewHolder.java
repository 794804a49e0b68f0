/*
 * Caches child views of one row by id so each id is searched in the row's view tree once.
 */
package com.calsatec.common.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的控件缓存：按 id 查找一次后缓存，之后直接返回。
 */
public class BaseViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View convertView) {
        mConvertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            // Only found views are cached, so an id missing from the row is searched again on
            // every call.
            if (view != null) {
                mViews.put(id, view);
            }
        }
        // The cast is unchecked; asking for the wrong view type throws ClassCastException at the
        // caller.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
