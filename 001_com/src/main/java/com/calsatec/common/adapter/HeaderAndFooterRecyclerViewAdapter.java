/*
 * Wraps another adapter and shows fixed header views before its rows and footer views after them.
 * Positions and view types are split into three ranges: headers first, then inner rows shifted by
 * the header count, then footers. Header and footer types come from two reserved number ranges, so
 * onCreateViewHolder can tell them apart from inner types. The observer registered on the inner
 * adapter shifts every change notice by the header count and re-sends it. Added headers and
 * footers trigger a full refresh, because every later position moves.
 */
package com.calsatec.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 给任意 RecyclerView.Adapter 加上头部与尾部视图的包装适配器。内部适配器的位置从头部之后开始
 * （内部位置 = 列表位置 - 头部个数），其数据变化通知按此换算后转发。
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i gets type MIN_VALUE + i and footer j gets MIN_VALUE/2 + j. For example, with 2
     * headers, 5 inner rows and 1 footer, positions 0 and 1 get MIN_VALUE and MIN_VALUE+1,
     * positions 2 to 6 get the inner types of inner rows 0 to 4, and position 7 gets MIN_VALUE/2.
     * Inner view types must stay outside these ranges.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // An inner change at 0 with 2 headers is reported at list position 2.
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headers = getHeaderViewsCount();
            // A block move is sent as one move per item, each shifted by the header count.
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
            }
        }
    };

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        if (innerAdapter == null) {
            throw new IllegalArgumentException("inner adapter is required");
        }
        mInnerAdapter = innerAdapter;
        // The observer is registered here, so changes made on the inner adapter reach the list
        // through this wrapper.
        mInnerAdapter.registerAdapterDataObserver(mObserver);
    }

    public void addHeaderView(View header) {
        // A null view or a view already in the list is ignored, so each header appears at most
        // once.
        if (header == null || mHeaderViews.contains(header)) {
            return;
        }
        mHeaderViews.add(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footer == null || mFooterViews.contains(footer)) {
            return;
        }
        mFooterViews.add(footer);
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaderViews.size();
        int inner = mInnerAdapter.getItemCount();
        if (position < headers) {
            return TYPE_HEADER_BASE + position;
        }
        if (position < headers + inner) {
            return mInnerAdapter.getItemViewType(position - headers);
        }
        return TYPE_FOOTER_BASE + (position - headers - inner);
    }

    @Override
    public long getItemId(int position) {
        int headers = mHeaderViews.size();
        // Headers and footers have no stable id and report NO_ID.
        if (position >= headers && position < headers + mInnerAdapter.getItemCount()) {
            return mInnerAdapter.getItemId(position - headers);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type is turned back into the header index by subtracting the base, for example
        // MIN_VALUE+1 gives header 1.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size()) {
            return new FixedViewHolder(wrap(mHeaderViews.get(viewType - TYPE_HEADER_BASE)));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + mFooterViews.size()) {
            return new FixedViewHolder(wrap(mFooterViews.get(viewType - TYPE_FOOTER_BASE)));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed views have no data to bind.
        if (holder instanceof FixedViewHolder) {
            return;
        }
        // The list position is turned back into the inner position, for example 4 with 2 headers
        // gives 2.
        mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
    }

    /**
     * 同一个头/尾视图只能有一个父视图：已被旧的 ViewHolder 持有时先移出。
     */
    private static View wrap(View view) {
        // A view can have only one parent, so a header still held by an older holder's frame is
        // detached before it is wrapped again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Width is always MATCH_PARENT. A MATCH_PARENT height becomes WRAP_CONTENT, and any other
        // height, such as a fixed pixel size, carries over.
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
        frame.addView(view);
        return frame;
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
