package com.syvero.toongine.nativeapi.common.refreshView.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * SpringView 的尾部（上拉加载）：居中的旋转进度圈，高 60dp。
 */
public class RotationFooter extends FrameLayout {

    public RotationFooter(Context context) {
        super(context);
        int height = Math.round(60 * context.getResources().getDisplayMetrics().density);
        int size = Math.round(28 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(height);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY));
    }
}
