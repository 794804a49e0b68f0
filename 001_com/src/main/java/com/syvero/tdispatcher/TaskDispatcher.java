/*
 * Runs work on three kinds of thread: exec on a cached background pool, postIOThread on one serial
 * IO thread, and postMainDelayed on the main handler. Both pools are static and last for the life
 * of the process. Null runnables are dropped without error.
 */
package com.syvero.tdispatcher;

import com.syvero.tutils.ThreadPool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务分发：exec 交给后台线程池（按需扩容，任务之间不互相等待）；
 * postIOThread 交给唯一的 IO 线程，按提交顺序逐个执行；postMainDelayed 延时投递到主线程。
 */
public class TaskDispatcher {

    /**
     * Cached pool: an idle thread is reused, otherwise a new one is made, so concurrent tasks
     * never queue behind each other.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(factory("tdispatcher-bg"));
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(factory("tdispatcher-io"));

    public static void exec(Runnable runnable) {
        if (runnable != null) {
            BACKGROUND.execute(runnable);
        }
    }

    public static void postIOThread(Runnable runnable) {
        if (runnable != null) {
            IO.execute(runnable);
        }
    }

    public static void postMainDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            // Negative delays are clamped, e.g. -50 becomes 0.
            ThreadPool.getMainHandler().postDelayed(runnable, Math.max(0, delayMillis));
        }
    }

    /**
     * exec 所用的后台线程池（是 ExecutorService）。
     */
    public static Executor getExecutor() {
        // Typed as Executor, so callers get execute() without the shutdown methods of
        // ExecutorService.
        return BACKGROUND;
    }

    private static ThreadFactory factory(final String name) {
        // Each factory keeps its own counter, so names run tdispatcher-bg-1, tdispatcher-bg-2 and
        // tdispatcher-io-1 independently.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive on their own.
                t.setDaemon(true);
                return t;
            }
        };
    }
}
