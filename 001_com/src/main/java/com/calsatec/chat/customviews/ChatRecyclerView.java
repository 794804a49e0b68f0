/*
 * A RecyclerView preset with a vertical LinearLayoutManager that also carries a selection-mode
 * flag and keeps at most one chat scroll listener attached at a time.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.calsatec.chat.interfaces.ChatRecyclerScrollListener;

/**
 * 聊天消息列表：自带竖向 LinearLayoutManager；可处于"选择状态"（多选消息，如举报时），
 * 同一时刻只挂一个 {@link ChatRecyclerScrollListener}（换新的时旧的移除）。有消息时从底部排起
 * （最新的消息贴着输入栏），没有消息时从顶部排起。
 */
public class ChatRecyclerView extends RecyclerView {

    private boolean mIsChooseStatus;
    private ChatRecyclerScrollListener mScrollListener;

    public ChatRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setIsChooseStatus(boolean isChooseStatus) {
        mIsChooseStatus = isChooseStatus;
        // Rebinds every row so items can pick up the new flag. Before an adapter is set, only the
        // flag changes.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public boolean isChooseStatus() {
        return mIsChooseStatus;
    }

    /**
     * 有消息时从底部排起，没有时从顶部排起
     */
    public void setHasData(boolean hasData) {
        LayoutManager manager = getLayoutManager();
        // If a different kind of layout manager has been set, stacking is left unchanged.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).setStackFromEnd(hasData);
        }
    }

    public void setScrollListener(ChatRecyclerScrollListener listener) {
        // The previous listener is detached first, so only the newest one receives scroll events.
        // Passing null just removes the old one.
        if (mScrollListener != null) {
            removeOnScrollListener(mScrollListener);
        }
        mScrollListener = listener;
        if (listener != null) {
            addOnScrollListener(listener);
        }
    }
}
