/*
 * Library downloader that changes only the HTTP connection. After the library builds the
 * connection, createConnection adds an Accept header derived from a string extra.
 */
package com.syvero.toon.imageloader.base.core.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 默认取图方式：即 Universal Image Loader 的 BaseImageDownloader，支持 http(s)、file、content、assets、drawable。
 * 显示选项要求了图片格式时（ToonDisplayImageConfig.setFormat，如 ".webp"），网络请求带上
 * Accept: image/&lt;格式&gt;, image/*，服务端不支持该格式时仍返回原图。
 */
public class BaseImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader
        implements ImageDownloader {

    public BaseImageDownloader(Context context) {
        super(context);
    }

    /**
     * @param connectTimeout 连接超时（毫秒）
     * @param readTimeout    读取超时（毫秒）
     */
    public BaseImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        // Only a String extra counts; any other extra, or null, adds no header.
        String mimeType = extra instanceof String ? mimeType((String) extra) : null;
        if (mimeType != null) {
            connection.setRequestProperty("Accept", mimeType + ", image/*;q=0.8");
        }
        return connection;
    }

    /** ".webp" -> "image/webp"；空则为 null。 */
    private static String mimeType(String format) {
        // " .JPG" becomes "jpg", then "image/jpeg"; "." or a blank string leaves an empty
        // extension and returns null.
        String ext = format.trim().toLowerCase();
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return TextUtils.isEmpty(ext) ? null : "image/" + ("jpg".equals(ext) ? "jpeg" : ext);
    }
}
