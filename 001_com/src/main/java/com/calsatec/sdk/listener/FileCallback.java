/*
 * Lets a file service running on any thread report transfer events, while subclasses receive them
 * on the Android main thread. Each public final notify method wraps the matching protected hook in
 * a Runnable and hands it to runOnMain, so subclasses cannot skip the thread switch. Events posted
 * from one background thread share the main looper's queue and reach the hooks in the order they
 * were posted.
 */
package com.calsatec.sdk.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * 云端文件上传、下载的进度回调（ICloudManager）。子类实现受保护的 on* 方法；文件服务通过公开的
 * notify* 方法报告，回调总在主线程执行（界面据此刷新进度）。id 为任务 id（上传时即 upload 的返回值）。
 */
public abstract class FileCallback {

    protected abstract void onStart(String id);

    protected abstract void onProgress(int progress, String id);

    /**
     * 完成：url 为文件的云端地址（下载时为下载的地址），id 为任务 id，pwd 为文件的解密密码。
     */
    protected abstract void onFinish(String url, String id, String pwd);

    protected abstract void onFail(String id, int code, String msg);

    protected abstract void onCancel(String id);

    public final void notifyStart(final String id) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onStart(id);
            }
        });
    }

    public final void notifyProgress(final int progress, final String id) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onProgress(progress, id);
            }
        });
    }

    public final void notifyFinish(final String url, final String id, final String pwd) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onFinish(url, id, pwd);
            }
        });
    }

    public final void notifyFail(final String id, final int code, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onFail(id, code, msg);
            }
        });
    }

    public final void notifyCancel(final String id) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onCancel(id);
            }
        });
    }

    /**
     * Runs the hook inline when already on the main looper, so a main-thread caller sees it finish
     * before notify returns; from any other thread it posts the Runnable and returns at once. A
     * new main-looper Handler is created for each post.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
