/*
 * Installs a process-wide uncaught-exception handler that appends a crash record to a file and
 * then forwards the crash to the handler that was installed before it. init creates the single
 * instance once and replaces the file path on each call. uncaughtException writes first and
 * delegates second, so the earlier handler's behaviour is kept.
 */
package com.calsatec.module.crashdump;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃记录：未捕获的异常（时间、线程、设备、堆栈）追加写入给定的文件，再交给原来的处理者。
 */
public class CrashDump implements Thread.UncaughtExceptionHandler {

    private static CrashDump sInstance;

    private final Thread.UncaughtExceptionHandler mPrevious;
    /**
     * Volatile because init may change it on one thread while a crash is written on another.
     */
    private volatile String mFilePath;

    private CrashDump(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    /**
     * 之后的崩溃写到 filePath（目录按需建立）。可多次调用，只挂一次处理者，以最后一次的文件为准。
     */
    public static synchronized void init(String filePath) {
        if (sInstance == null) {
            sInstance = new CrashDump(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(sInstance);
        }
        sInstance.mFilePath = filePath;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        write(thread, throwable);
        // Delegating keeps the default behaviour, such as ending the process, after the record is
        // saved.
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }

    private void write(Thread thread, Throwable throwable) {
        String path = mFilePath;
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Opened in append mode, so successive crashes accumulate in one file.
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))) {
            out.println("==== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                    + " thread=" + thread.getName());
            out.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            throwable.printStackTrace(out);
        } catch (IOException ignored) {
            // 写不了时不影响原来的处理
        }
    }
}
