/*
 * Sends errors, with their throwable, to Android's error log.
 */
package com.syvero.tdns.utils;

import android.util.Log;

/**
 * HTTP DNS 模块的日志。
 */
public class ALog {
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
