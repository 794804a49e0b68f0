/*
 * Forwards a click to the wrapped listener only when the previous forwarded click is at least
 * INTERVAL milliseconds old.
 */
package com.syvero.taccount.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * 包一层点击监听：距上一次被接受的点击不到 500ms 的点击被丢掉，防止连点打开两次页面或重复提交。
 */
public class NoClickTwiceWrapper implements View.OnClickListener {

    private static final long INTERVAL = 500;

    private final View.OnClickListener mListener;
    /**
     * Starts at -INTERVAL so the first click always passes: elapsedRealtime is never negative, so
     * now - (-500) >= 500.
     */
    private long mLastClick = -INTERVAL;

    public NoClickTwiceWrapper(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot block or release clicks.
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick < INTERVAL) {
            return;
        }
        // Only accepted clicks move the window start, so a burst of dropped clicks does not delay
        // the next one.
        mLastClick = now;
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
