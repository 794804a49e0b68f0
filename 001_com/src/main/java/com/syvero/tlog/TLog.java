/*
 * logD(msg) uses the fixed tag "TLog"; logD(tag, msg) passes the caller's tag straight to log_d.
 */
package com.syvero.tlog;

import com.calsatec.common.util.log.IMLog;

/**
 * 调试日志。与 IMLog 是同一个日志（本类继承它）；logD 即 IMLog.log_d。
 */
public class TLog extends IMLog {

    private static final String DEFAULT_TAG = "TLog";

    public static void logD(String msg) {
        log_d(DEFAULT_TAG, msg);
    }

    public static void logD(String tag, String msg) {
        log_d(tag, msg);
    }
}
