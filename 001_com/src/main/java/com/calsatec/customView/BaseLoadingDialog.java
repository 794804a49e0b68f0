/*
 * Titleless Dialog with a transparent, undimmed window. Its content is built in code: a rounded
 * translucent-black box holding a spinner above a tip text. show(String) sets the tip, or hides
 * the text when it is null or empty, and then shows the dialog.
 */
package com.calsatec.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：深色圆角框内一个转圈进度与一行可选的提示文字。
 */
public class BaseLoadingDialog extends Dialog {

    /**
     * Created once in the constructor and reused; it starts hidden, so a plain show() displays
     * only the spinner.
     */
    private final TextView mTipView;

    public BaseLoadingDialog(Context context) {
        super(context);
        // This call has to come before setContentView, which the platform requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A dim amount of zero leaves the screen behind the dialog fully visible.
            window.setDimAmount(0f);
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // Pixel sizes are dp times density; at density 2 the box is at least 200 px square with 32
        // px padding.
        box.setMinimumWidth((int) (100 * density));
        box.setMinimumHeight((int) (100 * density));
        int padding = (int) (16 * density);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC makes the black about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        mTipView = new TextView(context);
        mTipView.setTextColor(Color.WHITE);
        mTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTipView.setGravity(Gravity.CENTER);
        mTipView.setPadding(0, (int) (10 * density), 0, 0);
        mTipView.setVisibility(View.GONE);
        box.addView(mTipView);
        setContentView(box);
        // Outside touches do not close the dialog, but the back key still can, because cancelable
        // is left at its default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示，tip 为空时不显示文字。
     */
    public void show(String tip) {
        // A plain show() after this call keeps the last tip, so a later call without text still
        // shows the old tip.
        mTipView.setText(tip);
        mTipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        show();
    }
}
