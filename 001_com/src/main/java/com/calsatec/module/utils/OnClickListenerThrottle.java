/*
 * Throttled click base: onClick is final and lets a click through to onClickBack only by elapsed
 * time.
 */
package com.calsatec.module.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连点的点击监听：同一监听在间隔（500ms）内的再次点击被丢弃，其余的交给 onClickBack。
 */
public abstract class OnClickListenerThrottle implements View.OnClickListener {

    private static final long INTERVAL = 500;

    private long mLastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The 0 check lets the first click through, and dropped clicks don't restart the window:
        // clicks at 1000, 1300 and 1600 ms give pass, drop, pass.
        if (mLastClickTime > 0 && now - mLastClickTime < INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onClickBack(v);
    }

    public abstract void onClickBack(View v);
}
