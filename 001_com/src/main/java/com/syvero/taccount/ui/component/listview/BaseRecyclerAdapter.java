package com.syvero.taccount.ui.component.listview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvero.taccount.R;
import com.syvero.taccount.interfaces.NoClickTwiceWrapper;

/**
 * 适用于RecyclerView 列表的通用 Adapter 基类 ，默认支持 item 点击事件的绑定
 * @param <T> 该 Adapter 配对的 Bean 类型
 * @param <VH> 该 Adapter 配对的 ViewHolder 类型
 */
public abstract class BaseRecyclerAdapter<T extends RecyclerViewListType, VH extends BaseRecyclerViewHolder<T>> extends RecyclerView.Adapter<VH> implements View.OnClickListener{

	private OnItemClickListener mOnItemClickListener;
	private RecyclerView mRecyclerView;

	@Override
	public void onBindViewHolder(@NonNull VH holder, int position) {
		//noinspection unchecked
		holder.bind(getItem(position));
		// The click listener and the position tag are set only while a listener is registered at
		// bind time. onClick falls back to that tag when no RecyclerView is bound.
		if (mOnItemClickListener != null) {
			holder.itemView.setOnClickListener(new NoClickTwiceWrapper(this));
			holder.itemView.setTag(R.id.RecyclerAdapter_item_position, position);
		}
	}

	@Override
	public void onClick(View v) {
		int position;
		// With a bound RecyclerView, the position comes from the current layout instead of the
		// tag. The tag keeps the position as it was at bind time.
		if (mRecyclerView != null) {
			//优先采用更为高效的方法查找child position
			position = mRecyclerView.getChildLayoutPosition(v);
		} else {
			// This tag exists only if onBindViewHolder ran while a listener was set.
			position = (Integer) v.getTag(R.id.RecyclerAdapter_item_position);
		}
		processItemClick(v, position, getItem(position));
	}

	/**
	 * 处理 item 被点击的事件
	 * @param child 被点击的 child view
	 * @param position child 在 adapter 中的位置
	 * @param data child 绑定的数据
	 */
	public void processItemClick(View child, int position, T data) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(child, position, data);
		}
	}

	/**
	 * 获取与该 adapter 相关联的单条数据
	 * @return 与 position 相对应的数据
	 */
	public abstract T getItem(int position);

	/**
	 * 设置 item 点击事件的回调对象，itemChild 不会被更新，也不会处理 item child view 的点击
	 */
	public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * 将与绑定的 RecyclerView 相绑定以提高效率，在执行 Adapter 中各事件操作时将会
	 * 与之关联的操作，您可以重写此方法以调用额外的操作
	 */
	public void bindRecyclerView(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
	}

	/**
	 * The lifecycle callbacks forward to the holder, so each ViewHolder subclass handles its own
	 * recycle and attach state.
	 */
	@Override
	public void onViewRecycled(@NonNull VH holder) {
		holder.onViewRecycled();
	}

	@Override
	public boolean onFailedToRecycleView(@NonNull VH holder) {
		// The holder's answer decides whether RecyclerView reuses a view that still has transient
		// state.
		return holder.onFailedToRecycleView();
	}

	@Override
	public void onViewAttachedToWindow(@NonNull VH holder) {
		holder.onViewAttachedToWindow();
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull VH holder) {
		holder.onViewDetachedFromWindow();
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}

	public interface OnItemClickListener<T> {
		void onItemClick(View child, int position, T data);
	}

}
