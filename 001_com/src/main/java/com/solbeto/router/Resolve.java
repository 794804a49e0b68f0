package com.solbeto.router;

/**
 * 路由调用成功的回调：收到提供者 resolve 的值（或有返回值的方法的返回值）。
 */
public interface Resolve<T> {
    void call(T value);
}
