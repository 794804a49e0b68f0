/*
 * Base row holder for session lists: each bind attaches click and long-click listeners to the row,
 * and subclasses add their own work after calling it. The listeners read the clicked view's tag
 * and pass it to the adapter listener only when that tag holds a CTNSession.
 */
package com.calsatec.notification.business.holder;

import android.content.Context;
import android.view.View;

import com.calsatec.common.adapter.RecyclerViewHolder;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.notification.business.BusinessNoticeAdapter;
import com.calsatec.sdk.message.CTNSession;

public abstract class SessionViewHolder extends RecyclerViewHolder {

    protected Context mContext;
    protected BusinessNoticeAdapter.OnSessionAdapterListener mListener;

    public SessionViewHolder(Context context, View itemView, BusinessNoticeAdapter.OnSessionAdapterListener listener) {
        super(itemView);
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Listeners go on the item view of the holder argument, which need not be this holder, and
     * each bind replaces the previous ones.
     */
    public void onBindViewHolder(SessionViewHolder holder, CTNSession bean) {
        //绑定cell事件
        setItemViewListener(holder.itemView);
    }

    private void setItemViewListener(final View containerView) {
        containerView.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                if (mListener != null && v != null) {
                    Object object = v.getTag();
                    if (object instanceof CTNSession) {
                        mListener.onItemClick(v, (CTNSession) object);
                    }
                }
            }
        });
        containerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null && v != null) {
                    Object object = v.getTag();
                    if (object instanceof CTNSession) {
                        mListener.onItemLongClick(v, (CTNSession) object);
                    }
                    // The long press is consumed whenever a listener exists, even if the tag is
                    // not a session, so no ordinary click follows it.
                    return true;
                }
                return false;
            }
        });
    }

}
