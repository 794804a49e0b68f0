/*
 * Base frame for chat message item views, typed by the message body each one binds. A subclass
 * supplies its content through buildItemView, and obtainView adds that content as the only child
 * of this frame and returns the frame itself. setMessage and setListener store the owning message
 * and the action listener for subclasses to read in their handlers.
 */
package com.calsatec.chat.customviews.msgitemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.sdk.message.CTNMessage;

/**
 * 消息Item的绘制基类
 */

public abstract class ItemBaseView<T> extends FrameLayout implements IItemView<T> {

    protected Context mContext;
    protected CTNMessage message;
    protected ChatActionListener mListener;

    public ItemBaseView(@NonNull Context context) {
        this(context, null);
    }

    public ItemBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemBaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    public View obtainView() {
        // Each call inflates and adds another child, so it is meant to be called once per
        // instance.
        addView(buildItemView());
        return this;
    }

    protected abstract View buildItemView();

    public void setMessage(CTNMessage message) {
        this.message = message;
    }

    public void setListener(ChatActionListener listener) {
        this.mListener = listener;
    }
}
