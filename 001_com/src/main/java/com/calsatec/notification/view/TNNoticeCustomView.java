/*
 * A FrameLayout that holds one full-size TextView showing the last content given to
 * setCustomContent, which is also kept in mContent. didSelectCustomClick acts on the content
 * argument it receives, not on mContent. deleteCustomClick clears the text only when its argument
 * matches what is shown.
 */
package com.calsatec.notification.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsatec.chat.utils.IMSkinUtils;
import com.solbeto.router.AndroidRouter;

/**
 * 自定义会话行的视图基类：会话页按 TNNoticeCustomCell 的类名反射创建（构造参数 Context 与行高 px），
 * 交给它行的内容。这里的默认做法：内容作为文字显示；点击时内容是路由地址（含 "://"）就打开它；
 * 删除时清空显示。其他模块的行可以继承并换成自己的画法与动作。
 */
public class TNNoticeCustomView extends FrameLayout {

    private final TextView mContentView;
    private String mContent;

    public TNNoticeCustomView(Context context, int height) {
        super(context);
        // This is a minimum only, so the row may grow taller than the height passed in.
        setMinimumHeight(height);
        mContentView = new TextView(context);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mContentView.setGravity(Gravity.CENTER_VERTICAL);
        IMSkinUtils.setTextColor(mContentView, "text_main_color");
        // 15dp converted to pixels and truncated by the cast. At a density of 2.0 this gives 30px
        // on each horizontal side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        mContentView.setPadding(padding, 0, padding, 0);
        addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 行的内容（由提供这一行的模块定义）。
     */
    public void setCustomContent(String content) {
        mContent = content;
        mContentView.setText(content);
    }

    /**
     * 用户点了这一行。
     */
    public void didSelectCustomClick(String content) {
        // Content that is null, empty or lacks "://" does nothing, so plain text in a row stays
        // inert when tapped.
        if (!TextUtils.isEmpty(content) && content.contains("://")) {
            AndroidRouter.open(content).call();
        }
    }

    /**
     * 用户删除了这一行（行的数据随后由会话页去掉）。
     */
    public void deleteCustomClick(String content) {
        // TextUtils.equals treats two nulls as equal, so deleting null content on an empty view
        // also resets it.
        if (TextUtils.equals(content, mContent)) {
            setCustomContent(null);
        }
    }
}
