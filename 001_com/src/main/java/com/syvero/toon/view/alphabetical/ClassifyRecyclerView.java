/*
 * A RecyclerView that installs a vertical, non-reversed LinearLayoutManager in its constructor, so
 * items lay out as a list with no further setup.
 */
package com.syvero.toon.view.alphabetical;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 字母分组列表：竖直排列的 RecyclerView，默认自带 LinearLayoutManager，
 * 所以布局中声明后直接 setAdapter 即可显示。
 */
public class ClassifyRecyclerView extends RecyclerView {

    public ClassifyRecyclerView(Context context) {
        this(context, null);
    }

    public ClassifyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor delegates here, so both get the manager; a later
        // setLayoutManager call replaces it.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
