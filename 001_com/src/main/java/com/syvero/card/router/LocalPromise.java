/*
 * Runs a local Callable as if it were a routed CPromise. call submits the work to a shared pool
 * and settles a VPromise from the result, while getValue runs the work on the calling thread. The
 * work runs again on every call or getValue. returnOnMainThread must come before call, because the
 * flag is read when the VPromise is built.
 */
package com.syvero.card.router;

import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.VPromise;
import com.solbeto.router.operators.CPromise;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 由本模块在本地完成的调用，以路由调用（CPromise）的形式交给调用方：call 时在后台线程执行
 * work，结果 resolve、异常 reject（returnOnMainThread 时回到主线程）；getValue 在调用线程同步执行。
 */
class LocalPromise<T> extends CPromise<T> {

    /**
     * A cached pool of daemon threads named card-local, shared by every LocalPromise.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "card-local");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Callable<T> work;
    private boolean onMainThread;

    LocalPromise(String route, Callable<T> work) {
        super(route, null, null, null, null);
        this.work = work;
    }

    @Override
    public CPromise<T> returnOnMainThread() {
        onMainThread = true;
        return super.returnOnMainThread();
    }

    @Override
    public void call(Resolve<?> resolve, Reject reject) {
        final VPromise promise = new VPromise(resolve, reject, onMainThread);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                settle(promise);
            }
        });
    }

    @Override
    public Object getValue(Reject reject) {
        try {
            return work.call();
        } catch (Exception e) {
            if (reject != null) {
                reject.call(e);
            }
            // A failure ends in a null return, so without a reject a caller cannot tell an error
            // from a null result.
            return null;
        }
    }

    private void settle(VPromise promise) {
        T value;
        try {
            value = work.call();
        } catch (Exception e) {
            promise.reject(e);
            return;
        }
        // resolve sits outside the try, so an exception thrown on the resolve side is not reported
        // as a reject.
        promise.resolve(value);
    }
}
