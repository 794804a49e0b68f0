/*
 * Shared base for search result lists. Subclasses bind rows from dataList and mSearchKey, and
 * report taps through clickCallBack.
 */
package com.calsatec.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索结果列表的基类：{@link #setSearchData(String, List)} 放入搜索词与结果（顺序与给出的列表相同），
 * 刷新列表后调用 {@link #syncData()}，子类可在这里补齐结果的昵称、头像等。点击与长按交给 {@link ClickCallBack}，
 * 带上该项数据与位置。
 */
public abstract class ABaseSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<Object> dataList = new ArrayList<>();
    protected String mSearchKey;
    protected ClickCallBack clickCallBack;

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * 换成新的搜索词与结果（null 视为空）
     */
    public void setSearchData(String searchKey, List<?> data) {
        mSearchKey = searchKey == null ? "" : searchKey;
        // The incoming list is copied, so later changes by the caller do not reach the adapter. A
        // null list becomes an empty one.
        dataList = data == null ? new ArrayList<>() : new ArrayList<Object>(data);
        notifyDataSetChanged();
        // This runs after notifyDataSetChanged, so a subclass that changes dataList here has to
        // notify again itself.
        syncData();
    }

    @Override
    public int getItemCount() {
        // dataList is protected and a subclass could set it to null, hence the guard.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 结果放入之后调用；默认什么也不补
     */
    protected void syncData() {
    }

    public interface ClickCallBack {
        void onItemClick(Object obj, int position);

        void onItemLongClick(Object obj, int position);
    }
}
