/*
 * Sends the app's HTTP calls with OkHttp through one lazily created instance and reports each
 * outcome to an INetCallBack. Each interface method takes one of three forms: a JSON POST of the
 * serialized object, a GET whose map becomes the query string, or a multipart upload of one file.
 * All three attach the headers from getHeadParams and go through request, which enqueues the call
 * and turns the HTTP status into onSuccess or onFailure. downloadFile follows its own path
 * instead, streaming the body to disk in download. Callbacks arrive on OkHttp's background
 * threads, not the main thread.
 */
package com.syvero.phoenix.uitls.net;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvero.tdns.HttpDns;
import com.syvero.tlog.TLog;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.TSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetService implements INetRequest {

    private static volatile NetService mInstance;//静态变量 volatile这个关键词就是要保证每次修改了某个值之后，其实这个值是立即从主内存中读到的,减少同步

    /**
     * Media type for every JSON POST body built in post.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created once and kept. getHttpClient reapplies the 10-second timeouts to it and builds a
     * fresh OkHttpClient on every call.
     */
    private OkHttpClient.Builder mOkHttpClientBuilder;

    /**
     * Double-checked creation; the instance holds no per-call state apart from the lazily made
     * client builder.
     */
    public static NetService getInstance() {
        if (mInstance == null) {
            synchronized (NetService.class) {
                if (mInstance == null) {
                    mInstance = new NetService();
                }
            }
        }
        return mInstance;
    }

    private NetService() {

    }

    public static String getHostMain(String hostUrl) {
        return HttpDns.firstIp(hostUrl);
    }


    @Override
    public void putUserInfo(String path, Object o, final INetCallBack netCallBack) {

        // A null body object is replaced by a plain Object so toJson never receives null; the same
        // rule holds in each POST method below.
        if (o == null) {
            o = new Object();
        }
        // The path is passed straight to Request.Builder.url, so it must be a complete http or
        // https URL.
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void getUserInfo(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void putUserRelation(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void getUserRelation(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void getConfigTemplate(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);

    }

    @Override
    public void getBakFile(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void getBackFile(String path, Map<String, String> param, INetCallBack netCallBack) {
        // A null map becomes empty so appendParams still runs. With no entries, appendParams only
        // strips the "?" it added, which leaves the URL unchanged.
        if (param == null) {
            param = new HashMap<>();
        }
        get(path, getHeadParams(), param, netCallBack);
    }

    @Override
    public void uploadFile(String path, @NonNull File file, INetCallBack netCallBack) {
        // Builds the same multipart body as uploadFileII, but with no query string.
        upload(path, getHeadParams(), file, netCallBack);
    }

    @Override
    public void uploadFileII(String path, @NonNull File file, Map<String, String> param, INetCallBack netCallBack) {
        if (param == null) {
            param = new HashMap<>();
        }
        uploadII(path, getHeadParams(), file, param, netCallBack);
    }

    @Override
    public void batchUploadFile(String url, @NonNull File file, Map<String, String> param, INetCallBack netCallBack) {
        if (param == null) {
            param = new HashMap<>();
        }
        uploadII(url, getHeadParams(), file, param, netCallBack);
    }

    @Override
    public void getUserList(String path, Map<String, String> param, INetCallBack netCallBack) {
        if (param == null) {
            param = new HashMap<>();
        }
        get(path, getHeadParams(), param, netCallBack);
    }

    @Override
    public void uploadUserList(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void getBackupMode(String path, Map<String, String> param, INetCallBack netCallBack) {
        if (param == null) {
            param = new HashMap<>();
        }
        get(path, getHeadParams(), param, netCallBack);
    }

    @Override
    public void setBackupMode(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void delBackFile(String path, Object o, INetCallBack netCallBack) {
        if (o == null) {
            o = new Object();
        }
        post(path, getHeadParams(), JsonConversionUtil.toJson(o), netCallBack);
    }

    @Override
    public void getAppStartUpConfig(String path, Map<String, String> param, INetCallBack netCallBack) {
        if (param == null) {
            param = new HashMap<>();
        }
        get(path, getHeadParams(), param, netCallBack);
    }

    /**
     * 文件下载
     *
     * @param url
     * @param destFileDir
     * @param destFileName
     * @param netCallBack
     */
    @Override
    public void downloadFile(final String url, final String destFileDir, final String destFileName, final INetCallBack netCallBack) {
        // Checks all three strings before any network work. netCallBack is called here without a
        // null check, so this path needs a non-null callback.
        if (TextUtils.isEmpty(destFileName) || TextUtils.isEmpty(url) || TextUtils.isEmpty(destFileDir)) {
            netCallBack.onFailure("下载地址错误！");
            return;
        }
        // The download request carries no custom headers, unlike the calls built through
        // getBuilder.
        final Request request = new Request.Builder().url(url).build();
        final Call call = getHttpClient().newCall(request);
        // enqueue returns at once; the outcome arrives later in one of the two methods below.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String reason = "error";
                // The reason stays "error" unless the failed request had a body. This request is a
                // bodiless GET, so download failures here always report "error".
                if (call.request() != null && call.request().body() != null) {
                    reason = e.getMessage();
                }
                if (netCallBack != null) {
                    netCallBack.onFailure(reason);
                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on OkHttp's callback thread, so the file is written off the main thread.
                download(destFileDir, destFileName, response, netCallBack);
            }
        });
    }


    public OkHttpClient getHttpClient() {
        if (mOkHttpClientBuilder == null) {
            mOkHttpClientBuilder = new OkHttpClient.Builder();
        }
        return mOkHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Built fresh for every request. Header values must be non-null, because Headers.of in
     * getBuilder rejects null values.
     */
    Map<String, String> getHeadParams() {
        Map<String, String> headParams = new HashMap<>();
        headParams.put("header-toon-type", "" + TAppManager.getIntMetaData("toon_app_type", 100));
        headParams.put("deviceId", TSystemUtil.getDeviceId(TAppManager.getContext()));
        headParams.put("platform", "android");
        headParams.put("platformVersion", "" + Build.VERSION.SDK_INT);
        headParams.put("appVersion", TAppManager.getVersion());
        headParams.put("toonType", "" + TAppManager.getIntMetaData("toon_app_type", 100));
        String env = TAppManager.getStringMetaData("env");
        // TextUtils.equals treats a missing env as different from "ucloud", so the JSON
        // client-info header is still added in that case.
        if (!TextUtils.equals(env, "ucloud")) {
            ClientInfo clientInfo = new ClientInfo();
            clientInfo.setDeviceId(TSystemUtil.getDeviceId(TAppManager.getContext()));
            clientInfo.setPlatform("android");
            clientInfo.setPlatformVersion("" + Build.VERSION.SDK_INT);
            clientInfo.setAppVersion(TAppManager.getVersion());
            Gson gson = new Gson();
            headParams.put("header-client-info", gson.toJson(clientInfo));
        }
        return headParams;
    }

    /**
     * 发送post请求
     *
     * @param url
     * @param headers
     * @param json
     * @param netCallBack
     */
    void post(String url, Map<String, String> headers, String json, final INetCallBack netCallBack) {

        // json must already be a JSON string; it is sent as application/json in UTF-8.
        Request request = getBuilder(headers).url(url).post(RequestBody.create(JSON, json)).build();
        request(request, netCallBack);
    }

    /**
     * 发送get请求
     *
     * @param url
     * @param headers
     * @param params
     * @param netCallBack
     */
    void get(String url, Map<String, String> headers, Map<String, String> params, final INetCallBack netCallBack) {

        // Parameters go only into the URL; the GET has no body.
        String urlPath = appendParams(url, params);
        Request request = getBuilder(headers).url(urlPath).build();
        request(request, netCallBack);
    }

    /**
     * 上传文件
     *
     * @param url
     * @param headers
     * @param file
     * @param netCallBack
     */
    void upload(String url, Map<String, String> headers, File file, final INetCallBack netCallBack) {
        // Sends the file as one form part named "file" under the file's own name, with a fixed
        // boundary string rather than a generated one.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        String filename = file.getName();
        String boundary = "------------------------------------------------------------";
        MultipartBody mBody = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileRequestBody)
                .build();
        Request request = getBuilder(headers).url(url).post(mBody).build();
        request(request, netCallBack);
    }

    /**
     * 上传文件
     *
     * @param url
     * @param headers
     * @param file
     * @param netCallBack
     */
    void uploadII(String url, Map<String, String> headers, File file, Map<String, String> queryParams, final INetCallBack netCallBack) {
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        String filename = file.getName();
        String boundary = "------------------------------------------------------------";
        MultipartBody mBody = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, fileRequestBody)
                .build();
        // queryParams goes into the query string, not into extra form fields.
        String urlPath = appendParams(url, queryParams);
        Request request = getBuilder(headers).url(urlPath).post(mBody).build();
        request(request, netCallBack);
    }

    /**
     * A null or empty header map yields a builder with no headers instead of an empty Headers
     * object.
     */
    private Request.Builder getBuilder(Map<String, String> header) {
        Request.Builder builder = new Request.Builder();
        Headers headers = null;
        if (header != null && !header.isEmpty()) {
            headers = Headers.of(header);
        }
        if (headers != null) {
            builder.headers(headers);
        }
        return builder;
    }
    private void request(Request request, final INetCallBack netCallBack) {

        final Call call = getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String reason = "error";
                // Only requests with a body, meaning the POSTs and uploads, pass on the
                // IOException message; GETs report the literal "error".
                if (call.request() != null && call.request().body() != null) {
                    reason = e.getMessage();
                }
                if (netCallBack != null) {
                    netCallBack.onFailure(reason);
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Fallback success payload, used only when a 200 response has no body.
                String responseData = "{\"data\":\"{}\",\"meta\":{\"code\":0,\"message\":\"success\"}}";
                // Error payload that carries the HTTP status; e.g. a 404 gives
                // {"data":"{}","meta":{"code":404,"message":"error"}}.
                String reason = "{\"data\":\"{}\",\"meta\":{\"code\":" + response.code() + ",\"message\":\"error\"}}";
                // Only exactly 200 counts as success; a 201 or a 204 goes to onFailure with the
                // error payload.
                if (response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // string() reads the whole body into memory and closes it, so it can be
                        // called only once.
                        responseData = responseBody.string();
                    }
                    if (netCallBack != null) {
                        netCallBack.onSuccess(responseData);
                    }
                } else {
                    ResponseBody errorBody = response.body();
                    if (errorBody != null) {
                        // Closing the unread error body releases the connection back to OkHttp.
                        errorBody.close();
                    }
                    if (netCallBack != null) {
                        netCallBack.onFailure(reason);
                    }
                }
            }
        });
    }

    /**
     * 文件下载
     *
     * @param destFileDir
     * @param destFileName
     * @param response
     * @param netCallBack
     */
    private void download(String destFileDir, String destFileName, Response response, final INetCallBack netCallBack) {

        InputStream is = null;
        // 4096 >> 1 gives a 2048-byte copy buffer.
        byte[] buf = new byte[4096 >> 1];
        int len;
        FileOutputStream fos = null;
        try {
            // The directory is created before the status check, so it exists even when the
            // download then fails.
            String savePath = createSaveDir(destFileDir);

            // Any status outside 2xx closes the body and fails with a fixed message.
            if (!response.isSuccessful()) {
                if (response.body() != null) {
                    response.body().close();
                }
                if (netCallBack != null) {
                    netCallBack.onFailure("文件下载失败！");
                }
                return;
            }
            if (response.body() != null) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    is = responseBody.byteStream();
                }
            }
            // Reached when the response has no body; it is reported with its own message.
            if (is == null) {
                if (netCallBack != null) {
                    netCallBack.onFailure("文件内容错误！");
                }
                return;
            }
            // An existing file with the same name is overwritten, since FileOutputStream opens it
            // truncated.
            File file = new File(savePath, destFileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            if (netCallBack != null) {
                // onSuccess receives the directory path, not the full path of the written file.
                netCallBack.onSuccess(savePath);
            }
        } catch (Exception e) {
            // Exceptions are logged and reported to the caller through onFailure.
            e.printStackTrace();
            if (netCallBack != null) {
                netCallBack.onFailure("文件下载失败！");
            }
        } finally {
            // Both streams are closed here on every exit, including the early returns, and errors
            // while closing are swallowed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.getStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.getStackTrace();
                }
            }

        }
    }

    /**
     * mkdirs returns false when the directory already exists or cannot be made. createNewFile then
     * returns false for an existing directory and leaves it untouched, and the absolute path is
     * returned either way.
     */
    private String createSaveDir(String destFileDir) throws IOException {
        File file = new File(destFileDir);
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    private String appendParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(url).append("?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                sb.append(key).append("=");
                try {
                    sb.append(URLEncoder.encode(params.get(key), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append("&");

            }
        }
        // Removes either the trailing "&" or, for an empty map, the lone "?".
        sb = sb.deleteCharAt(sb.length() - 1);
        TLog.logD("appendParams", sb.toString() + "");
        return sb.toString();
    }

    /**
     * Gson serializes this into the header-client-info header, with the field names as JSON keys,
     * e.g. {"deviceId":"…","platform":"android","platformVersion":"28","appVersion":"…"}.
     */
    class ClientInfo {
        String deviceId;
        String platform;
        String platformVersion;
        String appVersion;

        public ClientInfo() {
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getPlatformVersion() {
            return platformVersion;
        }

        public void setPlatformVersion(String platformVersion) {
            this.platformVersion = platformVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }


}
