/*
 * Settles each route call exactly once and forwards the outcome to the caller's callbacks,
 * optionally posting them to the main looper. An AtomicBoolean picks the single winner when
 * resolve and reject race; later calls are logged and dropped. A static map links issued tags to
 * unsettled promises so other screens can look them up, and settling removes the entry. Runtime
 * exceptions thrown by callbacks are caught and logged.
 */
package com.solbeto.router;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一次路由调用的结果通道，交给提供者：resolve(值) 到调用方的 Resolve，reject(异常) 到其 Reject。
 * 只有第一次 resolve/reject 有效；可在任意线程调用。要求主线程返回时回调投递到主线程。
 * getTag() 给出的标记可经 Intent 传到别的界面，再用 AndroidRouter.findPromiseByTag 取回本对象，
 * 直到它被 resolve/reject。
 */
public class VPromise {

    private static final String TAG = "VPromise";
    /**
     * A shared counter gives process-wide distinct tags such as VPromise_1 and VPromise_2.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();
    /** 已给出 tag、尚未完成的 promise */
    private static final Map<String, VPromise> TAGGED = new ConcurrentHashMap<>();

    private final Resolve resolve;
    private final Reject reject;
    private final boolean onMainThread;
    /**
     * Flips to true once; the compareAndSet in settle lets only the first resolve or reject
     * through.
     */
    private final AtomicBoolean settled = new AtomicBoolean(false);
    private volatile String tag;

    /**
     * @param resolve      成功回调，可为 null
     * @param reject       失败回调，可为 null（失败只记日志）
     * @param onMainThread true 时回调投递到主线程，否则在 resolve/reject 的线程上直接回调
     */
    public VPromise(Resolve<?> resolve, Reject reject, boolean onMainThread) {
        this.resolve = resolve;
        this.reject = reject;
        this.onMainThread = onMainThread;
    }

    public void resolve(final Object value) {
        if (!settle()) {
            return;
        }
        // With no Resolve the value is dropped, but the promise is already settled and removed
        // from the tag map.
        if (resolve == null) {
            return;
        }
        deliver(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                resolve.call(value);
            }
        });
    }

    public void reject(Exception e) {
        if (!settle()) {
            return;
        }
        // reject(null) 也是失败：给回调一个说明性的异常，免得回调里取 message/cause 时空指针
        final Exception error = e != null ? e : new Exception("rejected by provider");
        if (reject == null) {
            Log.w(TAG, "route rejected, no Reject given: " + error);
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                reject.call(error);
            }
        });
    }

    /**
     * 本 promise 的标记；给出后可用 AndroidRouter.findPromiseByTag 找回，直到完成。
     */
    public String getTag() {
        // The lock ensures that two threads asking at once share one tag and register it only
        // once.
        synchronized (this) {
            if (tag == null) {
                tag = "VPromise_" + SEQUENCE.incrementAndGet();
                TAGGED.put(tag, this);
            }
        }
        // Covers getTag after settlement: the entry just added is removed, so findByTag returns
        // null for a finished promise even though a tag is still returned.
        if (settled.get()) {
            TAGGED.remove(tag);
        }
        return tag;
    }

    static VPromise findByTag(String tag) {
        return tag == null ? null : TAGGED.get(tag);
    }

    private boolean settle() {
        if (!settled.compareAndSet(false, true)) {
            Log.w(TAG, "promise already settled, result ignored");
            return false;
        }
        // Reads the volatile tag once; if getTag assigns it after this read, getTag's own settled
        // check removes the entry.
        String t = tag;
        if (t != null) {
            TAGGED.remove(t);
        }
        return true;
    }

    private void deliver(final Runnable callback) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } catch (RuntimeException e) {
                    // 回调自身的异常不回传给提供者，也不打断调用方
                    Log.e(TAG, "route callback failed", e);
                }
            }
        };
        if (onMainThread) {
            // A new main-looper Handler posts the callback, so it runs later even when resolve is
            // already called on the main thread.
            new Handler(Looper.getMainLooper()).post(guarded);
        } else {
            // Runs synchronously, so when onMainThread is false the callback finishes before
            // resolve or reject returns; getValue depends on this.
            guarded.run();
        }
    }
}
