/*
 * Builds Frame and Linear LayoutParams from dp values through size(), which passes negative size
 * constants through unchanged and converts every other value to pixels.
 */
package com.syvero.taccount.utils;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 代码建界面用的 LayoutParams：宽高与边距按 dp 给出，负值（-1 MATCH_PARENT、-2 WRAP_CONTENT）原样使用。
 */
public class LayoutHelper {

    private static int size(float value) {
        // Example: size(-1) stays -1 (MATCH_PARENT), and size(48) becomes 48dp in pixels; any
        // other negative value is also kept as a raw number.
        return value < 0 ? (int) value : AndroidUtils.dp(value);
    }

    /**
     * The width is an int and the height a float, but both go through size(), so -1 and -2 work
     * for either.
     */
    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    /**
     * Gravity is passed through as a flag set and is not converted.
     */
    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity,
                                                       float leftMargin, float topMargin,
                                                       float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        // Margins go straight to dp without the size() check, so a negative margin becomes a
        // negative pixel amount rather than a raw constant.
        params.setMargins(AndroidUtils.dp(leftMargin), AndroidUtils.dp(topMargin),
                AndroidUtils.dp(rightMargin), AndroidUtils.dp(bottomMargin));
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight,
                                                         int leftMargin, int topMargin,
                                                         int rightMargin, int bottomMargin) {
        // The weight is passed as given; LinearLayout shares leftover space among siblings in
        // proportion to their weights.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height), weight);
        params.setMargins(AndroidUtils.dp(leftMargin), AndroidUtils.dp(topMargin),
                AndroidUtils.dp(rightMargin), AndroidUtils.dp(bottomMargin));
        return params;
    }
}
