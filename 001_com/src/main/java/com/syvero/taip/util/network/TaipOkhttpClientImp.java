/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and reports the body text or
 * the error status through a TaipCallback. call first rewrites the declaration-centre address via
 * declareUrl, then buildRequest adds each given header and picks the verb and body from the method
 * constant. Request-building errors are reported at once on the calling thread, while network
 * results arrive later on an OkHttp worker thread. A null callback makes every result silently
 * dropped.
 */
package com.syvero.taip.util.network;

import android.net.Uri;
import android.text.TextUtils;

import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.taip.util.TaipConfigs;
import com.syvero.taip.util.TaipJsonUtil;
import com.syvero.tutils.TAppManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * TAIP 默认的网络请求实现（OkHttp）：GET 把参数拼到地址上，其余方法以 JSON 发送参数；
 * 回调在 OkHttp 的工作线程上。表声明中心地址 {@link TaipConfigs#DECLARE_URL} 可由清单
 * meta-data {@value #META_DECLARE_URL} 改指到别处（本机测试服务）。
 */
public class TaipOkhttpClientImp implements ITaipHttpClient {

    /**
     * 清单 meta-data 名：值为替换 {@link TaipConfigs#DECLARE_URL} 的表声明中心地址。
     */
    public static final String META_DECLARE_URL = "taip_declare_url";
    /**
     * Shared by every body-carrying request; parameters are always sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One static client serves all calls so connections and threads are pooled; both connect and
     * read give up after 15 seconds, which surfaces through onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    @Override
    public void call(int method, String url, Map<String, Object> params, Map<String, String> headers, final TaipCallback<String> callback) {
        Request request;
        try {
            // OkHttp's Request.Builder throws IllegalArgumentException for a URL it cannot parse,
            // so it is caught here and reported with code -1 instead of reaching the caller.
            request = buildRequest(method, declareUrl(url), params, headers);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onFailure(-1, e.getMessage(), e);
            }
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage(), e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // The body is read fully before closing; a missing body becomes an empty string,
                // so onResponse never receives null.
                String text = body == null ? "" : body.string();
                response.close();
                if (callback == null) {
                    return;
                }
                // Only 2xx statuses count as success; any other status reports its code and reason
                // with no exception, and the body text is discarded.
                if (response.isSuccessful()) {
                    callback.onResponse(text);
                } else {
                    callback.onFailure(response.code(), response.message(), null);
                }
            }
        });
    }

    /**
     * 以 {@link TaipConfigs#DECLARE_URL} 开头的地址换成 meta-data 配置的地址；未配置时原样返回。
     */
    static String declareUrl(String url) {
        // Only a prefix match is rewritten: with DECLARE_URL D and meta-data value M, the address
        // D + "/list?a=1" becomes M + "/list?a=1"; a null or any other address passes through.
        if (url != null && url.startsWith(TaipConfigs.DECLARE_URL)) {
            String configured = TAppManager.getStringMetaData(META_DECLARE_URL);
            // An empty or absent meta-data value keeps the original address.
            if (!TextUtils.isEmpty(configured)) {
                return configured + url.substring(TaipConfigs.DECLARE_URL.length());
            }
        }
        return url;
    }

    private Request buildRequest(int method, String url, Map<String, Object> params, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // Serialised once up front even for verbs that ignore it; null params become the empty
        // JSON object "{}".
        String json = params == null ? "{}" : TaipJsonUtil.toJson(params);
        switch (method) {
            case Method.GET:
            case Method.DEPRECATED_GET_OR_POST:
                // GET always puts params in the query string; the deprecated mode uses GET only
                // when there is nothing to send, so no params gives a plain GET, while {a=1} gives
                // a POST with body {"a":1}.
                if (method == Method.GET || params == null || params.isEmpty()) {
                    return builder.url(appendQuery(url, params)).get().build();
                }
                return builder.url(url).post(RequestBody.create(JSON, json)).build();
            case Method.HEAD:
                // HEAD carries its parameters in the query string, like GET.
                return builder.url(appendQuery(url, params)).head().build();
            case Method.DELETE:
                return builder.url(url).delete(RequestBody.create(JSON, json)).build();
            case Method.PUT:
                return builder.url(url).put(RequestBody.create(JSON, json)).build();
            case Method.PATCH:
                return builder.url(url).patch(RequestBody.create(JSON, json)).build();
            case Method.OPTIONS:
            case Method.TRACE:
                // These verbs are sent with no body, so any params are dropped.
                return builder.url(url).method(method == Method.OPTIONS ? "OPTIONS" : "TRACE", null).build();
            default:
                // Every method constant not listed above falls back to a JSON POST.
                return builder.url(url).post(RequestBody.create(JSON, json)).build();
        }
    }

    private String appendQuery(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Parameters are appended after any query already in the URL; each value goes through
        // String.valueOf, so a null value becomes the text "null", and Uri.Builder percent-encodes
        // keys and values.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build().toString();
    }
}
