/*
 * RecyclerView holder that creates one cached-view holder over its item view, for the subclass
 * bind step in BaseRecyclerAdapter.
 */
package com.calsatec.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 的 ViewHolder，内含一个按 id 缓存控件的 {@link BaseViewHolder}。
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final BaseViewHolder mViewHolder;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        // One cache per item view, so the cache lives as long as the recycled row.
        mViewHolder = new BaseViewHolder(itemView);
    }

    public BaseViewHolder getViewHolder() {
        return mViewHolder;
    }
}
