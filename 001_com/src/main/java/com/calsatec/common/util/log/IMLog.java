/*
 * Logging facade: every level goes to Logcat, and info, warning and error lines are also formatted
 * into a shared in-memory buffer. The buffer is drained into a per-day file under the app's files
 * directory when appenderFlush is called or when it grows past the threshold. Debug output never
 * reaches the file, and anything still buffered when the process dies is lost.
 */
package com.calsatec.common.util.log;

import android.content.Context;
import android.util.Log;

import com.syvero.tutils.TAppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用日志：写到 Logcat，同时把 info 及以上级别的日志暂存在内存，appenderFlush（或暂存超过 32KB）时
 * 追加到 <filesDir>/imlog/imlogYYYY-MM-DD.txt（每天一个文件）。
 */
public class IMLog {

    /**
     * The threshold is measured in buffered chars, not bytes; a flush happens once the buffer
     * holds more than 32768.
     */
    private static final int FLUSH_THRESHOLD = 32 * 1024;
    /**
     * Shared by all threads, and also used as the lock that guards its own contents.
     */
    private static final StringBuilder PENDING = new StringBuilder();

    public static void log_d(String tag, String msg) {
        // String.valueOf prints a null message as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log_i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        append("I", tag, msg);
    }

    public static void log_w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        append("W", tag, msg);
    }

    public static void log_e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        append("E", tag, msg);
    }

    public static void log_e(String tag, Throwable throwable, String msg) {
        // Logcat receives the throwable itself; the file receives the rendered stack trace after
        // the message.
        Log.e(tag, String.valueOf(msg), throwable);
        if (throwable == null) {
            append("E", tag, msg);
        } else {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            append("E", tag, msg + "\n" + trace);
        }
    }

    /**
     * 把暂存的日志写入当天的日志文件。
     */
    public static void appenderFlush() {
        String text;
        // The buffer is copied and cleared under the lock, and the file I/O runs after the lock is
        // released, so logging threads do not wait on disk writes.
        synchronized (PENDING) {
            if (PENDING.length() == 0) {
                return;
            }
            text = PENDING.toString();
            PENDING.setLength(0);
        }
        Context context = TAppManager.getContext();
        // The buffer has already been cleared at this point, so without a context the copied text
        // is dropped.
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "imlog");
        // The same applies when the directory cannot be created: the copied text is lost.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // The day is taken at flush time, so lines buffered before midnight can land in the next
        // day's file.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        FileOutputStream out = null;
        try {
            // The true flag opens the file in append mode, so repeated flushes on one day add to
            // the same file.
            out = new FileOutputStream(new File(dir, "imlog" + day + ".txt"), true);
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("IMLog", "write log file failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // 已写入的部分保留
                }
            }
        }
    }

    /**
     * Appends one formatted line under the lock; whether to flush is decided inside the lock, but
     * the flush itself runs after the lock is released.
     */
    private static void append(String level, String tag, String msg) {
        boolean flush;
        synchronized (PENDING) {
            // Each line holds month-day and time to milliseconds, the level letter, a slash, the
            // tag, a colon and the message, and ends with a newline.
            PENDING.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()))
                    .append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
            flush = PENDING.length() > FLUSH_THRESHOLD;
        }
        if (flush) {
            appenderFlush();
        }
    }
}
