/*
 * Shows an unread count as white text on a red rounded background, or a small red dot with no
 * text. The constructor applies the style and count sizing, and each setMsg call chooses both the
 * text and the sizing again.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * 未读数角标：红底白字的圆形/胶囊。{@link #setMsg} 为 "-1" 时只显示一个小红点（不显示数字）。
 */
public class DragBubbleView extends AppCompatTextView {

    /**
     * Compared with DOT.equals(msg) rather than msg.equals(DOT), so a null msg is handled and
     * falls through to the empty-text case.
     */
    private static final String DOT = "-1";

    public DragBubbleView(Context context) {
        this(context, null);
    }

    public DragBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFF55B5B);
        // 9dp is half of the 18dp count height, so the ends are fully round. One digit gives a
        // circle, and longer text like "99+" gives a pill.
        background.setCornerRadius(dp(9));
        setBackground(background);
        applySize(false);
    }

    /**
     * 显示的数字（如 "5"、"99+"），"-1" 为只显示红点。
     */
    public void setMsg(String msg) {
        boolean dot = DOT.equals(msg);
        // Null or empty text still takes the count sizing, not the dot sizing, so the view shows
        // as an empty 18dp red circle.
        setText(dot || TextUtils.isEmpty(msg) ? "" : msg);
        applySize(dot);
    }

    private void applySize(boolean dot) {
        if (dot) {
            setPadding(0, 0, 0, 0);
            setWidth(dp(8));
            setHeight(dp(8));
        } else {
            setPadding(dp(5), 0, dp(5), 0);
            setMinWidth(dp(18));
            // setWidth in dot mode fixes both the minimum and maximum width at 8dp. Resetting the
            // maximum here lets the pill grow again after switching back from a dot.
            setMaxWidth(Integer.MAX_VALUE);
            setHeight(dp(18));
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. For example, 9dp at density 2.75 gives 24.75 + 0.5 = 25.25,
        // which truncates to 25.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
