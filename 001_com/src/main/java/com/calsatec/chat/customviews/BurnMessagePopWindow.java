/*
 * Shows a small pop-up menu with three items (clear, send as burn-after-reading, and send) and
 * reports the chosen one to an OnPopItemListener. The constructor inflates the layout and wires
 * each item so that a tap first notifies the listener, if one is set, and then dismisses the
 * window. show positions the window from the bottom-right corner of the activity's decor view, so
 * that it sits just above the anchor view.
 */
package com.calsatec.chat.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tutils.ui.ScreenUtil;

/*--*--*--*--*--*--*--*--*--*--*--*
 Description: 长按弹出菜单
 *--*--*--*--*--*--*--*--*--*--*--*/
public class BurnMessagePopWindow extends PopupWindow {
    //日志标记
    private static final String TAG = BurnMessagePopWindow.class.getSimpleName();
    //上下文
    private Context mContext;
    private TextView mTvClear;
    private TextView mTvSendBurn;
    private TextView mTvSend;

    public interface OnPopItemListener {
        void onClearListener();

        void onSendBurnListener();

        void onSendListener();
    }

    /**
     * This may stay null, and then a tap on any item only dismisses the window.
     */
    private OnPopItemListener mListener;

    public BurnMessagePopWindow(Context context) {
        super(context);

        mContext = context;

        init(context);
    }

    /**
     * 初始化对话框
     *
     * @param context 上下文
     */
    private void init(Context context) {

        View view = initView(context);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The window is focusable and gets a fully transparent background below, so only the
        // inflated layout's own styling shows.
        setFocusable(true);
        update();

        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    /**
     * 初始化视图
     *
     * @param context 上下文
     * @return 视图
     */
    private View initView(Context context) {
        View view = View.inflate(context, R.layout.input_pop, null);

        //清除监听
        mTvClear = (TextView) view.findViewById(R.id.tv_input_clear_pop);
        mTvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onClearListener();
                }
                dismissPop();
            }
        });

        //阅后即焚消息监听
        mTvSendBurn = (TextView) view.findViewById(R.id.tv_input_burn_pop);
        mTvSendBurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSendBurnListener();
                }
                dismissPop();
            }
        });

        //发送消息监听
        mTvSend = (TextView) view.findViewById(R.id.tv_input_send_pop);
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSendListener();
                }
                dismissPop();
            }
        });
        return view;
    }

    /**
     * 设置菜单项点击监听
     *
     * @param listener 监听
     */
    public void setListener(OnPopItemListener listener) {
        mListener = listener;
    }

    /**
     * 显示菜单
     *
     * @param view 当前视图
     */
    public void show(View view) {
        // For example, if the anchor's top is at y=1500 and ScreenUtil.heightPixels is 1920, the
        // offset from the bottom is 420 plus dp2px(5). That places the menu's bottom edge 5dp
        // above the anchor.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The cast requires the constructor's context to be an Activity; any other Context throws
        // ClassCastException here.
        showAtLocation((((Activity) mContext).getWindow().getDecorView()), Gravity.BOTTOM | Gravity.END, 0, ScreenUtil
                .heightPixels - location[1] + ScreenUtil.dp2px(5.0f));
    }

    /**
     * 关闭菜单
     */
    public void dismissPop() {
        dismiss();
    }
}
