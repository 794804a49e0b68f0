/*
 * Async result callback: a result on success, or an error code, message and cause.
 */
package com.syvero.taip.interfaces;

public interface TaipCallback<T> {

    void onResponse(T result);

    void onFailure(int errorCode, String errorMsg, Throwable t);
}
