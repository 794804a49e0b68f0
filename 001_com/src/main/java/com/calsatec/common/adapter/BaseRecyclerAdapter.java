/*
 * Keeps a private copy of the items and builds rows from a layout id that the subclass picks per
 * view type. RecyclerView calls onCreateViewHolder, which inflates that layout. It then calls the
 * framework onBindViewHolder, which passes the row's cached-view holder to the subclass's abstract
 * overload and attaches click and long-click handlers. Those handlers report through AdapterView
 * listener interfaces with a null parent. replaceList and replaceItem change the copy and send the
 * matching refresh.
 */
package com.calsatec.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出每种类型的布局 id（{@link #onCreateViewLayoutID}）并在
 * {@link #onBindViewHolder(BaseViewHolder, int)} 中填充数据；点击与长按回调给
 * {@link AdapterView.OnItemClickListener}/{@link AdapterView.OnItemLongClickListener}（parent 为 null）。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mList;
    protected AdapterView.OnItemClickListener onItemClickListener;
    protected AdapterView.OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        mContext = context;
        // The list is copied, so later changes to the caller's list do not reach the adapter; a
        // null list starts it empty.
        mList = list != null ? new ArrayList<T>(list) : new ArrayList<T>();
    }

    public abstract int onCreateViewLayoutID(int viewType);

    public abstract void onBindViewHolder(BaseViewHolder holder, int position);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(onCreateViewLayoutID(viewType), parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        onBindViewHolder(holder.getViewHolder(), position);
        // A handler is attached only if the listener is already set when the row is bound, so set
        // listeners before rows are bound.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from bind time, because
                    // rows can shift without being rebound; NO_POSITION, while a row is being
                    // removed, makes the click a no-op.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, v, pos, holder.getItemId());
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    return pos != RecyclerView.NO_POSITION && onItemLongClickListener != null
                            && onItemLongClickListener.onItemLongClick(null, v, pos, holder.getItemId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public T getItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    /**
     * 换成新数据（null 视为空）。
     */
    public void replaceList(List<T> list) {
        // Passing the adapter's own list, as returned by getList, skips clear, which would
        // otherwise empty it before addAll copied nothing back; the refresh still runs.
        if (list != mList) {
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 替换某一位置的数据并只刷新这一行。
     */
    public void replaceItem(T item, int position) {
        // A position outside 0..size-1 is ignored silently and sends no refresh.
        if (position >= 0 && position < mList.size()) {
            mList.set(position, item);
            notifyItemChanged(position);
        }
    }

    public List<T> getList() {
        // This is the live internal list; changes made through it need a notify call from the
        // caller.
        return mList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }
}
