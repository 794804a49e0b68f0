/*
 * Applies a one-argument function to every item of a list, either on an ExecutorService or, when
 * the executor is null, in order on the calling thread, and always returns the results in input
 * order.
 */
package com.calsatec.chat.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 高阶函数：把一个函数并行地用在列表的每一项上。
 */
public final class HFunc {

    private HFunc() {
    }

    /**
     * 一元函数
     */
    public interface Func1<T, R> {
        R call(T t);
    }

    /**
     * 在 executor 上对每一项调用 func，按原顺序返回结果；某一项抛出异常时该异常（未受检时原样）抛给调用方。
     * executor 为 null 时在当前线程依次执行。
     */
    public static <T, R> List<R> mapParallel(ExecutorService executor, List<T> items, final Func1<T, R> func) {
        List<R> results = new ArrayList<>();
        // A null or empty list gives a new empty list without touching the executor.
        if (items == null || items.isEmpty()) {
            return results;
        }
        if (executor == null) {
            for (T item : items) {
                results.add(func.call(item));
            }
            return results;
        }
        // All tasks are submitted before any wait, so they can run at the same time. Results are
        // then gathered in list order, so the output matches the input order whatever order the
        // tasks finish in.
        List<Future<R>> futures = new ArrayList<>();
        for (final T item : items) {
            futures.add(executor.submit(new java.util.concurrent.Callable<R>() {
                @Override
                public R call() {
                    return func.call(item);
                }
            }));
        }
        try {
            for (Future<R> future : futures) {
                results.add(future.get());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers up the stack can still see
            // it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while mapping", e);
        } catch (ExecutionException e) {
            // The failure from the first failing future in list order is rethrown: unchecked
            // causes as they are, checked ones wrapped in IllegalStateException. Results gathered
            // so far are dropped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
        return results;
    }
}
