/*
 * Turns scroll events into load-more callbacks at both ends of a linear list. Each direction is
 * guarded by the item count seen when it last fired.
 */
package com.calsatec.chat.interfaces;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 聊天列表的滚动监听：向上滑到第一条时回调 {@link #onLoadPullDown(int)}（加载更早的消息），
 * 向下滑到最后一条时回调 {@link #onLoadPullUp(int)}（加载更新的消息）。offset 为列表中已有的条数。
 * 一次加载结束前（条数未变）不会重复回调同一方向。
 */
public class ChatRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;
    /**
     * -1 never matches a real count, so the first arrival at each end always fires.
     */
    private int mLastPullDownCount = -1;
    private int mLastPullUpCount = -1;

    public ChatRecyclerScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (mLayoutManager == null) {
            return;
        }
        int count = mLayoutManager.getItemCount();
        if (count <= 0) {
            return;
        }
        // dy < 0 means scrolling toward the first item. With 20 items, reaching position 0 calls
        // onLoadPullDown(20). If the load adds 20 more, reaching the top again fires with 40. If
        // nothing is added, that end gets no further call.
        if (dy < 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) {
            if (mLastPullDownCount != count) {
                mLastPullDownCount = count;
                onLoadPullDown(count);
            }
        } else if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() == count - 1) {
            if (mLastPullUpCount != count) {
                mLastPullUpCount = count;
                onLoadPullUp(count);
            }
        }
    }

    /**
     * 到顶：加载更早的消息
     */
    protected void onLoadPullDown(int offset) {
    }

    /**
     * 到底：加载更新的消息
     */
    protected void onLoadPullUp(int offset) {
    }
}
