package com.calsatec.lego;

import android.app.Application;
import android.util.Log;

/**
 * 替身（stand-in）：代替腾讯 Bugly 崩溃上报 SDK 的接入任务。Bugly 把崩溃上传到它的服务器；
 * 这里不联网，只把未捕获的异常连同线程名写到日志（tag "Bugly"），再交给原来的处理器。
 */
public class BuglyTask {

    private static final String TAG = "Bugly";
    private static final BuglyTask INSTANCE = new BuglyTask();
    private boolean installed;

    public static BuglyTask get() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final String app = application != null ? application.getPackageName() : "";
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "crash in " + app + " on thread " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
