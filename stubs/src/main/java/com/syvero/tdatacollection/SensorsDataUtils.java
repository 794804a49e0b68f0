package com.syvero.tdatacollection;

import android.util.Log;

/**
 * STAND-IN for the Sensors Data analytics SDK wrapper (com.syvero.tdatacollection), which reports
 * page views and events to an analytics server outside this project. Here the events are only
 * written to Logcat (tag "SensorsData"); nothing leaves the device.
 * 神策数据统计的替身：只把事件写进日志。
 */
public class SensorsDataUtils {

    private static final String TAG = "SensorsData";

    /** 记录一次事件。 */
    public static void track(String eventName) {
        Log.i(TAG, "track " + eventName);
    }

    /** 记录一次页面浏览。 */
    public static void trackViewScreen(String screenName) {
        Log.i(TAG, "trackViewScreen " + screenName);
    }
}
