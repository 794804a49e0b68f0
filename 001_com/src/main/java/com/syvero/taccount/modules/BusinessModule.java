/*
 * Sends GET requests to the account server through one shared OkHttpClient and turns each reply
 * into a typed result. The public methods supply a DataParser for the data field and hand off to
 * get. get resolves the base URL, copies the headers and enqueues the call. On the network thread
 * it then reads the body, checks the HTTP status, then the code field, and finally runs the
 * parser.
 */
package com.syvero.taccount.modules;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.syvero.taccount.GlobalConfig;
import com.syvero.taccount.entitys.net.AccountInfoOut;
import com.syvero.taccount.net.HttpCallback;
import com.syvero.taccount.utils.ALog;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.tutils.TAppManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 账户服务器的请求：账号目录（getListAccountInfo）和预置应用（getToonAppSource）。
 * 服务器地址取清单 meta-data {@value #META_SERVER_URL}；请求带 GlobalConfig.getLocalHeader() 的请求头（值为空的不带）。
 * 服务器回 {"code":0,"message":"..","data":..}，code 非 0 时按失败（status 为该 code）回调；
 * HTTP 错误以 HTTP 状态、网络或解析错误以 -1 回调。回调在网络线程上。
 */
public class BusinessModule {

    /**
     * 清单 meta-data 名：账户服务器的根地址，如 http://127.0.0.1:18734。
     */
    public static final String META_SERVER_URL = "taccount_server_url";
    public static final String PATH_ACCOUNT_LIST = "/user/getListAccountInfo";
    public static final String PATH_TOON_APP_SOURCE = "/user/getToonAppSource";

    /**
     * Static and shared, so every instance reuses OkHttp's connection pool and dispatcher threads;
     * connecting and reading each give up after 15 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Turns the data element into T; any RuntimeException thrown here is reported as onFailure(-1,
     * "bad answer: ...").
     */
    private interface DataParser<T> {
        T parse(JsonElement data);
    }

    public static BusinessModule newInstance() {
        return new BusinessModule();
    }

    /**
     * 账号目录；服务器没有给 data 时为空列表。
     */
    public void getListAccountInfo(HttpCallback<List<AccountInfoOut>> callback) {
        get(PATH_ACCOUNT_LIST, new DataParser<List<AccountInfoOut>>() {
            @Override
            public List<AccountInfoOut> parse(JsonElement data) {
                if (data == null || data.isJsonNull()) {
                    return new ArrayList<>();
                }
                // The TypeToken keeps the element type, so Gson builds AccountInfoOut objects
                // instead of generic maps.
                return AndroidUtils.GSON.fromJson(data, new TypeToken<List<AccountInfoOut>>() {
                }.getType());
            }
        }, callback);
    }

    /**
     * 预置应用，回调得到 data 的 JSON 文本（一个带 "Id" 的对象）；没有 data 时按失败回调。
     */
    public void getToonAppSource(HttpCallback<String> callback) {
        get(PATH_TOON_APP_SOURCE, new DataParser<String>() {
            @Override
            public String parse(JsonElement data) {
                if (data == null || data.isJsonNull()) {
                    // Caught in get, so a missing data element arrives as onFailure(-1, "bad
                    // answer: no data", e).
                    throw new IllegalStateException("no data");
                }
                // Returns the element as JSON text, so the caller parses it itself.
                return data.toString();
            }
        }, callback);
    }

    private <T> void get(String path, final DataParser<T> parser, final HttpCallback<T> callback) {
        // Read on every call; nothing is cached here.
        String server = TAppManager.getStringMetaData(META_SERVER_URL);
        // This failure is reported synchronously on the calling thread, unlike the other outcomes,
        // which arrive on an OkHttp thread.
        if (TextUtils.isEmpty(server)) {
            callback.onFailure(-1, "account server not configured (meta-data " + META_SERVER_URL + ")", null);
            return;
        }
        // The base and the path are joined as plain text, so a trailing slash on the meta-data
        // value produces "//" in the URL.
        Request.Builder builder = new Request.Builder().url(server + path).get();
        for (Map.Entry<String, String> header : GlobalConfig.getLocalHeader().entrySet()) {
            // OkHttp's addHeader rejects a null value, so such entries are skipped before the
            // call.
            if (header.getValue() == null) {
                continue;
            }
            try {
                builder.addHeader(header.getKey(), header.getValue());
            } catch (IllegalArgumentException e) {
                // 含非 ASCII 字符的值（如某些机型名）不能放进请求头，跳过该项
                ALog.w("BusinessModule", "header " + header.getKey() + " skipped", e);
            }
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations arrive here, all with status -1.
                callback.onFailure(-1, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String text;
                try {
                    // The body is read in full first so the response can be closed right away. A
                    // missing body becomes "", which JsonParser turns into JsonNull;
                    // getAsJsonObject then throws, giving the "bad answer" failure.
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    response.close();
                    callback.onFailure(-1, e.getMessage(), e);
                    return;
                }
                response.close();
                // The HTTP status is checked after the body has been read; a 404 gives
                // onFailure(404, reason phrase, null), and the body is ignored.
                if (!response.isSuccessful()) {
                    callback.onFailure(response.code(), response.message(), null);
                    return;
                }
                T result;
                try {
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    // A reply without code counts as -1 and fails with status -1. For example,
                    // {"code":3,"message":null} gives onFailure(3, "", null).
                    int code = json.has("code") ? json.get("code").getAsInt() : -1;
                    if (code != 0) {
                        String message = json.has("message") && !json.get("message").isJsonNull()
                                ? json.get("message").getAsString() : "";
                        callback.onFailure(code, message, null);
                        return;
                    }
                    result = parser.parse(json.get("data"));
                } catch (RuntimeException e) {
                    // Covers malformed JSON, a non-object root, a non-numeric code and exceptions
                    // from the parser alike.
                    callback.onFailure(-1, "bad answer: " + e.getMessage(), e);
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's onResponse is not
                // turned into a parse failure.
                callback.onResponse(result);
            }
        });
    }
}
