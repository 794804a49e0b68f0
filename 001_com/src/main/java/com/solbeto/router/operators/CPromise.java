/*
 * Holds one prepared route call and runs it on demand, either asynchronously with callbacks (call)
 * or synchronously returning the result (getValue). Running builds a VPromise, loads and caches
 * the Mirror named from the lowercased scheme and host, and invokes it with the path and a
 * ParamsWrapper. dispatch catches every failure, unwraps reflection wrappers and turns it into a
 * reject, except non-linkage Errors, which it rethrows. callOnSubThread and returnOnMainThread
 * affect only call and must be set before it.
 */
package com.solbeto.router.operators;

import android.util.Log;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;
import com.solbeto.router.interfaces.TypeCase;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AndroidRouter.open 返回的一次路由调用，在 call/getValue 时才执行：
 * 按 scheme 和小写 host 找 com.solbeto.router.module.Mirror_&lt;scheme&gt;_&lt;host&gt;（每类只建一次），
 * 把路径和参数交给它。找不到模块、路径，或提供者出错，都走 Reject（没有 Reject 时只记日志），
 * 从不抛给调用方。默认在调用线程执行；callOnSubThread 改在后台线程执行，
 * returnOnMainThread 让 Resolve/Reject 在主线程回调。
 */
public class CPromise<T> {

    private static final String TAG = "AndroidRouter";
    private static final String MIRROR_PREFIX = "com.solbeto.router.module.Mirror_";
    /**
     * Mirror cache keyed by full class name and shared by every CPromise, so each module's Mirror
     * and its provider are normally built once.
     */
    private static final Map<String, IMirror> MIRRORS = new ConcurrentHashMap<>();
    /**
     * A cached pool of daemon threads reuses idle threads and never keeps the process alive.
     */
    private static final ExecutorService SUB_THREAD = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AndroidRouter-sub");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String route;
    private final String scheme;
    private final String host;
    private final String path;
    private final Map<String, Object> params;
    /**
     * These flags are read when call runs; changing them afterwards does not affect a call already
     * started.
     */
    private boolean onSubThread;
    private boolean onMainThread;

    /**
     * @param route  原始路由，用于日志和错误信息
     * @param scheme 为 null 表示路由地址无效，调用时 reject
     * @param path   以 "/" 开头的路径
     * @param params 按名的参数，可为 null
     */
    public CPromise(String route, String scheme, String host, String path, Map<String, Object> params) {
        this.route = route;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.params = params;
    }

    /**
     * 在后台线程执行提供者方法
     */
    public CPromise<T> callOnSubThread() {
        onSubThread = true;
        return this;
    }

    /**
     * Resolve/Reject 投递到主线程
     */
    public CPromise<T> returnOnMainThread() {
        onMainThread = true;
        return this;
    }

    public void call() {
        call(null, null);
    }

    public void call(Resolve<?> resolve) {
        call(resolve, null);
    }

    public void call(Reject reject) {
        call(null, reject);
    }

    public void call(Resolve<?> resolve, Reject reject) {
        // onMainThread is captured here, so returnOnMainThread after call has no effect on this
        // call.
        final VPromise promise = new VPromise(resolve, reject, onMainThread);
        // The sub-thread path returns at once; any failure then reaches reject on the worker
        // thread, or on the main thread if requested.
        if (onSubThread) {
            SUB_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    dispatch(promise);
                }
            });
        } else {
            dispatch(promise);
        }
    }

    public Object getValue() {
        return getValue((Reject) null);
    }

    /**
     * 在调用线程同步执行，返回提供者方法的返回值，或在返回前 resolve 的值；
     * 失败时先调 reject（在本线程）再返回 null。
     */
    public Object getValue(Reject reject) {
        // The AtomicReferences serve as mutable holders for the anonymous callbacks, which run
        // synchronously inside dispatch because onMainThread is false.
        final AtomicReference<Object> value = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        // The value is captured only if the provider settles before returning; a provider that
        // resolves later from another thread leaves null here.
        dispatch(new VPromise(new Resolve<Object>() {
            @Override
            public void call(Object result) {
                value.set(result);
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                error.set(e);
            }
        }, false));
        // Only one settlement counts, so value and error are never both set.
        if (error.get() != null) {
            fail(reject, error.get());
            return null;
        }
        return value.get();
    }

    /**
     * 同 getValue(Reject)，结果不是期望类型时 reject(ClassCastException) 并返回 null
     */
    @SuppressWarnings("unchecked")
    public <R> R getValue(TypeCase<R> type, Reject reject) {
        final AtomicReference<Exception> error = new AtomicReference<>();
        // Collects the failure instead of passing reject straight through, so a routing failure
        // and a type mismatch both reach reject once, through the same path.
        Object result = getValue(new Reject() {
            @Override
            public void call(Exception e) {
                error.set(e);
            }
        });
        // A null result passes the type check and is returned as null without rejecting.
        if (error.get() == null && result != null && !type.getRawType().isInstance(result)) {
            error.set(new ClassCastException(route + " gave " + result.getClass().getName()
                    + ", expected " + type.getType()));
        }
        if (error.get() != null) {
            fail(reject, error.get());
            return null;
        }
        return (R) result;
    }

    private void dispatch(VPromise promise) {
        try {
            // A null scheme marks an address that AndroidRouter could not parse.
            if (scheme == null) {
                throw new IllegalArgumentException("invalid route url");
            }
            mirror().invoke(path, new ParamsWrapper(params, promise));
        } catch (Throwable t) {
            Throwable cause = t;
            // Unwraps nested reflection wrappers so reject sees the provider's own exception; an
            // InvocationTargetException around an IOException yields the IOException.
            while ((cause instanceof InvocationTargetException || cause instanceof ExceptionInInitializerError)
                    && cause.getCause() != null) {
                cause = cause.getCause();
            }
            // Errors such as OutOfMemoryError propagate to the caller, while LinkageErrors such as
            // NoClassDefFoundError become rejects.
            if (cause instanceof Error && !(cause instanceof LinkageError)) {
                throw (Error) cause;
            }
            // The unwrapped exception is kept as the cause, so a Reject can inspect it.
            promise.reject(new Exception("route " + route + " failed: " + cause, cause));
        }
    }

    private IMirror mirror() throws Exception {
        // Scheme toon and host CustomTmailScanProvider give Mirror_toon_customtmailscanprovider.
        String name = MIRROR_PREFIX + scheme.toLowerCase(Locale.ROOT) + "_" + host.toLowerCase(Locale.ROOT);
        IMirror mirror = MIRRORS.get(name);
        if (mirror == null) {
            // 模块不存在时 ClassNotFoundException；提供者方法对不上时 Mirror 的构造抛 NoSuchMethodException
            mirror = (IMirror) Class.forName(name).newInstance();
            MIRRORS.put(name, mirror);
        }
        return mirror;
    }

    private void fail(Reject reject, Exception e) {
        if (reject != null) {
            reject.call(e);
        } else {
            // With no Reject, a failure is only logged at warning level.
            Log.w(TAG, "route failed, no Reject given: " + e);
        }
    }
}
