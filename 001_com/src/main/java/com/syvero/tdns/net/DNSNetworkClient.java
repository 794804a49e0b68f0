/*
 * Sends HTTP DNS GET requests through one shared OkHttp client and reports each outcome once to a
 * NetCallback. get builds the URL with the query parameters and request headers, then enqueues the
 * call. It maps the response to onResponse for status 200 and to onFailure otherwise.
 */
package com.syvero.tdns.net;

import com.syvero.tdns.utils.Header;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP DNS 的网络客户端（OkHttp）。回调在 OkHttp 的工作线程上执行：调用方（DnsStore）可能在主线程上
 * 等待结果，回调绝不能依赖主线程。
 */
public class DNSNetworkClient {

    /**
     * Shared across calls so connections are pooled; connect, read and write each time out after
     * 10 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * GET url?params，带上 header 的请求头。HTTP 200 时 onResponse(body)，其余情况 onFailure(状态码或 -1)。
     */
    public void get(String url, Map<String, ?> params, Header header, final NetCallback<String> callback) {
        Request request;
        // A malformed URL or an invalid header name or value throws IllegalArgumentException here.
        // That is reported to onFailure synchronously on the caller's thread, before anything is
        // enqueued.
        try {
            HttpUrl httpUrl = HttpUrl.get(url);
            if (params != null && !params.isEmpty()) {
                HttpUrl.Builder builder = httpUrl.newBuilder();
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Null values become empty, e.g. {d=null, t=5} yields ?d=&t=5; OkHttp
                    // percent-encodes keys and values.
                    builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                }
                httpUrl = builder.build();
            }
            Request.Builder builder = new Request.Builder().url(httpUrl);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.getHeaders().entrySet()) {
                    // Null header values are skipped, so an unset entry never reaches the request.
                    if (entry.getValue() != null) {
                        // header() replaces any earlier value with the same name.
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(-1, "bad url: " + url, e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // Only exactly 200 counts as success; a 204 or 301 goes to onFailure with that
                    // code.
                    if (response.code() == 200) {
                        // string() reads the whole body into memory; a read error falls to the
                        // catch and reports -1.
                        callback.onResponse(body == null ? "" : body.string());
                    } else {
                        callback.onFailure(response.code(), response.message(), null);
                    }
                } catch (IOException e) {
                    callback.onFailure(-1, e.getMessage(), e);
                } finally {
                    // Closing in finally releases the connection on every path, including non-200
                    // replies whose body is never read.
                    response.close();
                }
            }
        });
    }
}
