/*
 * Carries a request's outcome as text: an error description or the response data string.
 */
package com.syvero.phoenix.uitls.net;

/**
 * 网络请求结果回调（在 OkHttp 的工作线程上调用）。
 */
public interface INetCallBack {
    void onFailure(String info);

    void onSuccess(String data);
}
