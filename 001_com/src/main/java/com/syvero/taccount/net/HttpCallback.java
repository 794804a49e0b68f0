package com.syvero.taccount.net;

/**
 * 账户服务器请求的结果回调（在网络线程上）：成功时给出解析好的数据，失败时给出状态码（HTTP 状态、
 * 服务器的 code，或 -1 表示网络/解析错误）、说明和异常。
 */
public interface HttpCallback<T> {

    void onResponse(T result);

    void onFailure(int status, String msg, Throwable t);
}
