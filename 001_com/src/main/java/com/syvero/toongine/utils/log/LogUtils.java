/*
 * Thin static wrappers that forward debug and error messages, with their tags, to TLog.
 */
package com.syvero.toongine.utils.log;

import com.syvero.tlog.TLog;

/**
 * Toongine 的日志入口，写入应用统一的日志 {@link TLog}。
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        TLog.log_d(tag, msg);
    }

    public static void e(String tag, String msg) {
        TLog.log_e(tag, msg);
    }
}
