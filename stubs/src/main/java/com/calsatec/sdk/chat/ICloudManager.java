package com.calsatec.sdk.chat;

import com.calsatec.sdk.listener.FileCallback;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tutils.TAppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the SDK's file cloud (upload to and download from the messaging service's file
 * server). Here the cloud is the folder files/cdtp_cloud on this machine: upload copies the file
 * there (encrypted with a new password when asked: AES-CTR keyed by SHA-256 of the password) and
 * answers its address (a file:// URL) and the password; download copies it back, decrypting with
 * the password. Transfers run in the background and report through FileCallback (main thread);
 * a task can be cancelled while it runs.
 */
public class ICloudManager {

    private static final ICloudManager INSTANCE = new ICloudManager();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int CHUNK = 16 * 1024;

    private final AtomicInteger mIds = new AtomicInteger();
    /** running task id -> the path (upload) or url (download) it moves */
    private final Map<Integer, String> mUploads = new ConcurrentHashMap<>();
    private final Map<Integer, String> mDownloads = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> mCancelled = new ConcurrentHashMap<>();

    public static ICloudManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts uploading path for temail and returns the task id; onFinish(url, id, pwd) gives the
     * cloud address and the password ("" when not encrypted).
     */
    public String upload(final String temail, final String path, final boolean encrypt, final FileCallback callback) {
        final int id = mIds.incrementAndGet();
        mUploads.put(id, path);
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                String taskId = String.valueOf(id);
                File dir = new File(TAppManager.getContext().getFilesDir(), "cdtp_cloud/" + safe(temail));
                dir.mkdirs();
                File target = new File(dir, System.currentTimeMillis() + "_" + id + "_" + safe(new File(path).getName()));
                String pwd = encrypt ? newPassword() : "";
                try {
                    if (transfer(id, new File(path), target, pwd, callback)) {
                        callback.notifyFinish("file://" + target.getAbsolutePath(), taskId, pwd);
                    }
                } catch (IOException | GeneralSecurityException e) {
                    target.delete();
                    callback.notifyFail(taskId, -1, e.getMessage());
                } finally {
                    mUploads.remove(id);
                    mCancelled.remove(id);
                }
            }
        });
        return String.valueOf(id);
    }

    /**
     * Downloads the cloud file at url into savePath, decrypting it with pwd (none when empty);
     * onFinish(url, id, pwd).
     */
    public void download(final String url, final String savePath, final String pwd, final FileCallback callback) {
        final int id = mIds.incrementAndGet();
        mDownloads.put(id, url);
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                String taskId = String.valueOf(id);
                File target = new File(savePath);
                try {
                    String path = url != null && url.startsWith("file://") ? url.substring("file://".length()) : url;
                    if (path == null || !new File(path).isFile()) {
                        callback.notifyFail(taskId, 404, "no such file in the cloud: " + url);
                        return;
                    }
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    if (transfer(id, new File(path), target, pwd == null ? "" : pwd, callback)) {
                        callback.notifyFinish(url, taskId, pwd);
                    }
                } catch (IOException | GeneralSecurityException e) {
                    target.delete();
                    callback.notifyFail(taskId, -1, e.getMessage());
                } finally {
                    mDownloads.remove(id);
                    mCancelled.remove(id);
                }
            }
        });
    }

    /**
     * Stops a running task; its callback gets onCancel.
     */
    public void cancel(String id, FileCallback callback) {
        try {
            int task = Integer.parseInt(id);
            if (mUploads.containsKey(task) || mDownloads.containsKey(task)) {
                mCancelled.put(task, true);
            }
        } catch (NumberFormatException ignored) {
            // not a task of this manager
        }
    }

    /**
     * The id of the running upload of path, or -1.
     */
    public int getUploadIdentifier(String path) {
        return find(mUploads, path);
    }

    /**
     * The id of the running download of url, or -1.
     */
    public int getDownLoadIdentifier(String url) {
        return find(mDownloads, url);
    }

    private static int find(Map<Integer, String> tasks, String value) {
        for (Map.Entry<Integer, String> e : tasks.entrySet()) {
            if (e.getValue() != null && e.getValue().equals(value)) {
                return e.getKey();
            }
        }
        return -1;
    }

    /**
     * Copies from to to through AES-CTR when pwd is set (the same operation encrypts and
     * decrypts), reporting progress. False when cancelled (to is deleted).
     */
    private boolean transfer(int id, File from, File to, String pwd, FileCallback callback) throws IOException, GeneralSecurityException {
        String taskId = String.valueOf(id);
        Cipher cipher = null;
        if (!pwd.isEmpty()) {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8));
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(new byte[16]));
        }
        callback.notifyStart(taskId);
        long total = Math.max(1, from.length());
        long done = 0;
        int reported = 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (Boolean.TRUE.equals(mCancelled.get(id))) {
                    out.close();
                    to.delete();
                    callback.notifyCancel(taskId);
                    return false;
                }
                out.write(cipher == null ? buffer : cipher.update(buffer, 0, n), 0, n);
                done += n;
                int progress = (int) (done * 100 / total);
                if (progress >= reported + 10 || done == total) {
                    reported = progress;
                    callback.notifyProgress(progress, taskId);
                }
            }
        }
        return true;
    }

    private static String newPassword() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String safe(String name) {
        return name == null ? "_" : name.replaceAll("[^A-Za-z0-9._@-]", "_");
    }
}
