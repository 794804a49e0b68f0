/*
 * Per-instance guard against double clicks.
 */
package syvero.com.appui.util;

/**
 * 防止连续点击：同一个实例在 {@value #MIN_INTERVAL} 毫秒内的第二次点击算作重复点击。
 */
public class ButtonUtil {

    private static final long MIN_INTERVAL = 500L;
    private long lastClickTime;

    public boolean isFastDoubleClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        // A rejected click does not move lastClickTime, so the window runs from the last accepted
        // click; clicks at 1000, 1400 and 1600 ms give false, true, false.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
