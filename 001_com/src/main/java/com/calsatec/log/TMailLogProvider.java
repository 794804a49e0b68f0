/*
 * Answers a request for the app's log file by first flushing buffered IMLog output to disk, then
 * scanning the log folder under the app's files directory. The entry whose name sorts highest is
 * taken as the newest, and the promise is resolved with its absolute path or rejected when no
 * regular file is found.
 */
package com.calsatec.log;

import android.content.Context;

import com.calsatec.common.util.log.IMLog;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.tutils.TAppManager;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 日志模块（toon://log）：给出应用日志文件（IMLog 写在 &lt;filesDir&gt;/imlog/ 下，每天一个文件）。
 */
public class TMailLogProvider implements IRouter {

    /** IMLog 的日志文件夹名 */
    static final String LOG_DIR = "imlog";

    public TMailLogProvider() {
    }

    /**
     * 先把暂存的日志写入文件，再以最新日志文件的绝对路径 resolve；没有日志文件时 reject。
     */
    public void getlogfile(VPromise promise) {
        // Flushing first ensures the returned file also holds entries that were still buffered in
        // memory.
        IMLog.appenderFlush();
        Context context = TAppManager.getContext();
        File[] files = context == null ? null : new File(context.getFilesDir(), LOG_DIR).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                // Names are compared as strings, not by modification time. Directories are
                // skipped, and an equal name keeps the earlier entry, so a file named "b" wins
                // over one named "a".
                if (file.isFile() && (newest == null || file.getName().compareTo(newest.getName()) > 0)) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            promise.reject(new FileNotFoundException("no log file yet"));
        } else {
            promise.resolve(newest.getAbsolutePath());
        }
    }
}
