/*
 * Extends DrawerLayout with two changes. onMeasure forces both measure specs to EXACTLY mode while
 * keeping their sizes. onInterceptTouchEvent turns an IllegalArgumentException from the base class
 * into "not intercepted".
 */
package com.calsatec.notification.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 会话页的抽屉布局（内容在前、侧边菜单 layout_gravity="start" 在后）。在 DrawerLayout 之上：
 * 父布局给出非精确尺寸时按给出的大小精确测量（DrawerLayout 只接受 EXACTLY，否则抛异常），
 * 以及吞掉多指触摸时支持库偶发的 pointerIndex 越界异常。
 */
public class XDrawerLayout extends DrawerLayout {

    public XDrawerLayout(Context context) {
        super(context);
    }

    public XDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(exact(widthMeasureSpec), exact(heightMeasureSpec));
    }

    private static int exact(int measureSpec) {
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            return measureSpec;
        }
        // Keeps the size and swaps only the mode. AT_MOST 1080 becomes EXACTLY 1080, and
        // UNSPECIFIED with size 0 becomes EXACTLY 0.
        return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), MeasureSpec.EXACTLY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
