/*
 * FrameLayout that holds the helper view supplied by the chat page and stays GONE while it has
 * none. setContent swaps the child and the visibility together. A click anywhere on the bar
 * reports the input type last given to setInputType to the listener.
 */
package com.syvero.panel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 输入栏上方的辅助条：放聊天页给出的辅助视图（可没有）。输入类型常量也在这里：
 * 通用（话题、邮件）、单聊、群聊、回复。点辅助条时回调 {@link OnHelperActionListener}，带上输入类型。
 */
public class MessageHelperView extends FrameLayout {

    public static final int CONTTROL_COMMON_TYPE = 0;
    public static final int CONTTROL_SINGLE_TYPE = 1;
    public static final int CONTTROL_GROUP_TYPE = 2;
    public static final int CONTTROL_REPLY_TYPE = 3;

    /**
     * Starts as the common type (0) until setInputType is called.
     */
    private int mInputType = CONTTROL_COMMON_TYPE;
    private OnHelperActionListener mListener;

    public interface OnHelperActionListener {
        void onHelperAction(int action);
    }

    public MessageHelperView(Context context) {
        this(context, null);
    }

    public MessageHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from construction until setContent supplies a view.
        setVisibility(GONE);
        // The click handler is set once and reads the listener and the type when clicked, so both
        // can change later.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHelperAction(mInputType);
                }
            }
        });
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    public int getInputType() {
        return mInputType;
    }

    public void setOnHelperActionListener(OnHelperActionListener listener) {
        mListener = listener;
    }

    /**
     * 换成新的辅助视图（null 即隐藏辅助条）
     */
    public void setContent(View content, ViewGroup.LayoutParams params) {
        // Old content is always removed first, so passing null both clears and hides the bar.
        removeAllViews();
        if (content == null) {
            setVisibility(GONE);
            return;
        }
        if (params == null) {
            // Without params, FrameLayout's default layout params are used for the child.
            addView(content);
        } else {
            addView(content, params);
        }
        setVisibility(VISIBLE);
    }
}
