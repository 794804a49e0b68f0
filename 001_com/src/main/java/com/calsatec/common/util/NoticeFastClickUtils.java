/*
 * Click debouncing kept in static state shared by every caller: the id of the last clicked view
 * and the time of that click.
 */
package com.calsatec.common.util;

import android.os.SystemClock;

/**
 * 防止连点：同一个控件在间隔时间内的第二次点击视为快速点击（应忽略）。
 */
public class NoticeFastClickUtils {

    private static final long DEFAULT_INTERVAL = 500;

    private static int sLastViewId = -1;
    private static long sLastClickTime;

    /**
     * 同一控件距上次点击不到 500ms 时为 true。每次调用都记为一次点击。
     */
    public static boolean isFastClick(int viewId) {
        return isFastClick(viewId, DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(int viewId, long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // A click is fast only for the same id within the interval; sLastClickTime > 0 stops the
        // first click after startup or after clearLastClickTime from ever counting. Example:
        // clicks on id 7 at 1000 and 1300 ms with a 500 ms interval give false, then true.
        boolean fast = viewId == sLastViewId && sLastClickTime > 0 && now - sLastClickTime < intervalMillis;
        // The click is recorded even when it is fast, so steady taps 400 ms apart keep reporting
        // fast, and a click on another id resets the comparison.
        sLastViewId = viewId;
        sLastClickTime = now;
        return fast;
    }

    /**
     * 同 isFastClick(viewId)。
     */
    public static boolean isFastDoubleClick(int viewId) {
        return isFastClick(viewId);
    }

    /**
     * 忘掉上次点击，下一次点击不会被当作快速点击。
     */
    public static synchronized void clearLastClickTime() {
        sLastViewId = -1;
        sLastClickTime = 0;
    }
}
