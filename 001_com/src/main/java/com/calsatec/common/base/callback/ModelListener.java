/*
 * Callback contract through which data-layer requests report either a typed result or an error
 * code with its text.
 */
package com.calsatec.common.base.callback;

/**
 * 数据层请求结果回调：成功带数据，失败带错误码与说明。
 */
public interface ModelListener<T> {

    void onSuccess(T data);

    void onFail(int errorCode, String errorMsg);
}
