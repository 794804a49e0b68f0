/*
 * Offers static logging shorthands that forward to the log_* methods inherited from TLog. The
 * Throwable overloads differ: w folds the throwable's text into the message, while the e overloads
 * pass the throwable itself.
 */
package com.syvero.taccount.utils;

import com.syvero.tlog.TLog;

/**
 * 账户模块的日志入口：与 TLog / IMLog 是同一个日志（本类继承它），只是按 d/i/w/e 的短名转给 IMLog，
 * 异常连同堆栈一起记下。
 */
public class ALog extends TLog {

    public static void d(String tag, String msg) {
        log_d(tag, msg);
    }

    public static void i(String tag, String msg) {
        log_i(tag, msg);
    }

    public static void w(String tag, String msg) {
        log_w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        log_w(tag, msg + (t == null ? "" : " : " + t));
    }

    public static void e(Throwable t) {
        // String.valueOf turns a null throwable into the text "null" instead of failing.
        log_e("ALog", t, String.valueOf(t));
    }

    public static void e(String tag, Throwable t) {
        log_e(tag, t, String.valueOf(t));
    }

    public static void e(String tag, String msg) {
        log_e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        log_e(tag, t, msg);
    }
}
