/*
 * Vertical list layout that ignores focus-driven scroll requests for a focused child already at
 * least partly inside the list's padded area. In every other case the default LinearLayoutManager
 * scrolling applies.
 */
package com.calsatec.chat.topic;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖向列表布局：列表里的输入框得到焦点时，只要它已经露出一部分就不再把列表滚过去，
 * 免得头部的标题输入框一得焦点列表就跳动。
 */
public class FocusLinearLayoutManager extends LinearLayoutManager {

    public FocusLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        // Returning false reports that no scroll was done.
        if (child.hasFocus() && isPartlyVisible(parent, child)) {
            return false;
        }
        return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    private boolean isPartlyVisible(RecyclerView parent, View child) {
        int top = getDecoratedTop(child);
        int bottom = getDecoratedBottom(child);
        // Example: a list 1000 high with no padding; a child with top -40 and bottom 60 has bottom
        // > 0 and top < 1000, so it counts as visible.
        return bottom > parent.getPaddingTop() && top < parent.getHeight() - parent.getPaddingBottom();
    }
}
