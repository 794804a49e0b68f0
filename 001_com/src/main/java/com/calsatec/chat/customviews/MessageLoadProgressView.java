/*
 * Wraps an inflated layout holding a progress indicator and an icon into one frame that a chat
 * message can show while it is being sent. Callers swap the icon with setLoadIcon and push
 * progress with setCurrent, which goes straight to the inner LoadProgressView found once in
 * initView.
 */
package com.calsatec.chat.customviews;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.email.t.message.R;

/**
 * 消息发送加载View
 */

public class MessageLoadProgressView extends FrameLayout {

    private LoadProgressView mLoadView;

    public MessageLoadProgressView(Context context) {
        this(context, null);
    }

    public MessageLoadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MessageLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_chat_load_view, this);
        mLoadView = findViewById(R.id.view_load_progress);
    }

    public void setLoadIcon(@DrawableRes int resId) {
        // The icon view is looked up on every call instead of being kept in a field, so this works
        // on whatever the layout holds at that moment.
        ImageView iconImg = findViewById(R.id.iv_load_icon);
        iconImg.setImageResource(resId);
    }

    public void setCurrent(long progress) {
        mLoadView.setCurrent(progress);
    }

}
