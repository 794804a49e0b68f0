/*
 * Hands background work to TaskDispatcher.exec and creates the main-thread Handler once, lazily,
 * with double-checked locking.
 */
package com.syvero.tutils;

import android.os.Handler;
import android.os.Looper;

import com.syvero.tdispatcher.TaskDispatcher;

/**
 * 线程工具：后台执行交给 TaskDispatcher 的线程池，主线程 Handler 全局共用一个。
 */
public class ThreadPool {

    private static volatile Handler sMainHandler;

    /**
     * 在后台线程执行。
     */
    public static void execute(Runnable runnable) {
        TaskDispatcher.exec(runnable);
    }

    /**
     * 绑定主线程 Looper 的 Handler。
     */
    public static Handler getMainHandler() {
        // The first check skips locking once the Handler exists. The second check, inside the
        // lock, stops two threads from each creating one, and volatile makes the stored Handler
        // visible to all threads.
        if (sMainHandler == null) {
            synchronized (ThreadPool.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }
}
