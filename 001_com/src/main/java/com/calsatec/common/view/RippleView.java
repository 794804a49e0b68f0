/*
 * FrameLayout whose foreground is a translucent white ripple masked by an opaque white drawable,
 * so the ripple covers the view's bounds above its children while the background stays whatever
 * the caller sets.
 */
package com.calsatec.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 点击时显示水波纹的容器（前景为 RippleDrawable，不影响背景），用于注册页按钮等。
 * 不可点击（setClickable(false)）时不出现水波纹。
 */
public class RippleView extends FrameLayout {

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0x33FFFFFF is white at about 20% alpha; the null content leaves only the ripple, and the
        // mask limits where it draws.
        setForeground(new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF),
                null, new ColorDrawable(Color.WHITE)));
    }
}
