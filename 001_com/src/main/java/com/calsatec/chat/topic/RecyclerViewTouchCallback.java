/*
 * ItemTouchHelper callback that allows vertical dragging of TopicHolder rows only and disables
 * swiping. Before calling the listener, onMove and onSwiped turn adapter positions into content
 * positions. They do this by subtracting the header count of a HeaderAndFooterRecyclerViewAdapter,
 * which is zero for any other adapter.
 */
package com.calsatec.chat.topic;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.calsatec.common.adapter.HeaderAndFooterRecyclerViewAdapter;

/**
 * 新建话题内容列表的拖动排序：长按一项内容（{@link TopicHolder}）上下拖动，换位交给
 * {@link OnItemTouchListener#onMove(int, int)}。列表外层若包了头部（HeaderAndFooterRecyclerViewAdapter），
 * 交出的位置已减去头部个数；头部本身不能拖动，也不能作为落点。
 */
public class RecyclerViewTouchCallback extends ItemTouchHelper.Callback {

    private final OnItemTouchListener mListener;
    private RecyclerView mRecyclerView;

    public RecyclerViewTouchCallback(OnItemTouchListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Kept because onSwiped receives no RecyclerView; headerCount treats null as zero headers.
        mRecyclerView = recyclerView;
        if (!(viewHolder instanceof TopicHolder)) {
            return 0;
        }
        // Swipe flags are 0, so ItemTouchHelper starts no swipe on these rows.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Returning false keeps the dragged row in place when the drop target is not a TopicHolder
        // or when no listener is set.
        if (!(target instanceof TopicHolder) || mListener == null) {
            return false;
        }
        // Example: with one header, dragging adapter position 3 onto 4 reports onMove(2, 3).
        int offset = headerCount(recyclerView);
        mListener.onMove(viewHolder.getAdapterPosition() - offset, target.getAdapterPosition() - offset);
        // true tells ItemTouchHelper the move was accepted, so the listener must move its data to
        // match the new row order.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mListener != null) {
            mListener.onSwiped(viewHolder.getAdapterPosition() - headerCount(mRecyclerView));
        }
    }

    private static int headerCount(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            return ((HeaderAndFooterRecyclerViewAdapter) adapter).getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * 列表数据一方：按内容位置（不含头部）换位或移除
     */
    public interface OnItemTouchListener {
        void onMove(int from, int to);

        void onSwiped(int position);
    }
}
