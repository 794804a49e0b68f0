/*
 * Gets one outcome per request: the body text, or a code (-1 if none) with a message and cause.
 */
package com.syvero.tdns.net;

/**
 * HTTP DNS 请求的回调；在网络线程上调用，不经过主线程。
 */
public interface NetCallback<T> {
    void onResponse(T response);

    void onFailure(int code, String msg, Throwable t);
}
