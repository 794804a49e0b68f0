/*
 * Base holder for typed list rows: subclasses must implement bind, and the lifecycle hooks do
 * nothing unless overridden.
 */
package com.syvero.taccount.ui.component.listview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * BaseRecyclerAdapter 配套的 ViewHolder：bind 把一条数据显示到 itemView 上；
 * 回收与挂上/移出窗口的回调由 Adapter 转来，子类按需覆盖（默认不做事，回收失败时不强留视图）。
 *
 * @param <T> 绑定的数据类型
 */
public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T data);

    public void onViewRecycled() {
    }

    /**
     * Returning false lets RecyclerView discard a view it could not recycle, such as one with
     * transient state, instead of forcing it back into the pool.
     */
    public boolean onFailedToRecycleView() {
        return false;
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow() {
    }
}
