/*
 * Runs each pack download on the task dispatcher, streams the zip into a temporary file beside the
 * pack folder, then unzips it into the pack's folder and deletes the temporary file. Two
 * synchronized sets link the worker with the caller's thread: mDownloading holds the ids in
 * flight, and mCanceled holds the ids asked to stop, which the worker checks between chunks. Each
 * outcome reaches the caller only through handler messages.
 */
package com.calsatec.chat.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calsatec.common.base.CommonConfig;
import com.calsatec.common.util.log.IMLog;
import com.syvero.panel.widgets.TextProgressBar;
import com.syvero.tdispatcher.TaskDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 推荐表情包的下载：在后台取表情包的 zip，解压到表情目录下以包 id 命名的文件夹。进度与结果经 handler 送回
 * （obj 为该行的进度条）：what 1 进度（arg1 总字节数，arg2 已下载字节数），2 已取消，3 失败，
 * 4 完成（obj 为包 id）。同一个包同时只下载一次，下载中再点即取消。
 */
public class DownloadRecommendEmojiUtils {

    public static final int MSG_PROGRESS = 1;
    public static final int MSG_CANCELED = 2;
    public static final int MSG_FAILED = 3;
    public static final int MSG_FINISHED = 4;

    private static final String TAG = "DownloadRecommendEmoji";

    /**
     * An id is added when a download starts and removed when its worker ends, whatever the
     * outcome; add() returning false is what blocks a second start of the same pack.
     */
    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Cleared at start and at end, so a stale stop request cannot halt a later download of the
     * same pack.
     */
    private final Set<String> mCanceled = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 表情包解压后的目录
     */
    public static File getEmojiPackDir(String packId) {
        return new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE + "/emoji", packId);
    }

    public boolean isEmojiDownloading(String packId) {
        return !TextUtils.isEmpty(packId) && mDownloading.contains(packId);
    }

    /**
     * 开始下载；包 id 或地址为空、或该包已在下载时不做
     */
    public void downloadEmojiDetail(final TextProgressBar progressBar, final String packId, final String zipUrl,
                                    final Handler handler) {
        if (TextUtils.isEmpty(packId) || TextUtils.isEmpty(zipUrl) || !mDownloading.add(packId)) {
            return;
        }
        mCanceled.remove(packId);
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                int what;
                try {
                    what = download(progressBar, packId, zipUrl, handler) ? MSG_FINISHED : MSG_CANCELED;
                } catch (IOException e) {
                    IMLog.log_e(TAG, e, "download emoji pack " + packId + " failed");
                    what = MSG_FAILED;
                }
                // Removal runs on every path, including after clearDownloadingPackIdList has
                // already emptied the set.
                mDownloading.remove(packId);
                mCanceled.remove(packId);
                // On finish obj is the pack id, and on cancel or failure it is the progress bar;
                // arg1 and arg2 are 0 for these final messages.
                send(handler, what, what == MSG_FINISHED ? packId : progressBar, 0, 0);
            }
        });
    }

    /**
     * 取消一个正在下载的包（已下载的部分丢弃）
     */
    public void cancelDownloadEmoji(TextProgressBar progressBar, String packId, String zipUrl, Handler handler) {
        if (isEmojiDownloading(packId)) {
            mCanceled.add(packId);
        }
    }

    /**
     * 页面关闭时：取消全部下载
     */
    public void clearDownloadingPackIdList() {
        // Holds the set's own lock because addAll iterates mDownloading, and a synchronized set
        // needs manual locking for iteration; workers already running stop at their next chunk.
        synchronized (mDownloading) {
            mCanceled.addAll(mDownloading);
            mDownloading.clear();
        }
    }

    /**
     * 下载并解压；被取消时返回 false
     */
    private boolean download(TextProgressBar progressBar, String packId, String zipUrl, Handler handler) throws IOException {
        File dir = getEmojiPackDir(packId);
        // Partial data goes to "<id>.zip.part" in the shared emoji folder, never inside the pack
        // folder.
        File zip = new File(dir.getParentFile(), packId + ".zip.part");
        if (!dir.getParentFile().isDirectory() && !dir.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + dir.getParentFile());
        }
        URLConnection connection = new URL(zipUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // Is -1 when the server sends no length.
        int total = connection.getContentLength();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            int done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                // A stop request is seen only after a chunk arrives, so one made after the last
                // chunk does not prevent the unzip; out is closed before the delete so the file is
                // released first.
                if (mCanceled.contains(packId)) {
                    out.close();
                    zip.delete();
                    return false;
                }
                out.write(buffer, 0, n);
                done += n;
                // When the length is unknown, arg1 falls back to the bytes so far: after 16384
                // bytes of an unsized stream, arg1 and arg2 are both 16384.
                send(handler, MSG_PROGRESS, progressBar, total > 0 ? total : done, done);
            }
        }
        // An IOException from unzip becomes MSG_FAILED after the finally removes the .part file;
        // files already extracted stay in the pack folder.
        try {
            unzip(zip, dir);
        } finally {
            zip.delete();
        }
        return true;
    }

    static void unzip(File zip, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The trailing separator makes the prefix test exact, so a sibling such as "<id>x" is not
        // taken as inside "<id>".
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // An entry that resolves outside the pack folder, such as "../other.png", aborts
                // the whole unzip with an IOException.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for nested names like "a/b.png" even when no directory
                // entry came first; an existing file of that name is overwritten.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void send(Handler handler, int what, Object obj, int arg1, int arg2) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessage(message);
        }
    }
}
