/*
 * Builds thumbnail addresses for message images by adding size parameters to web addresses only.
 */
package com.calsatec.module.utils;

import android.text.TextUtils;

/**
 * 消息图片的缩略图地址。
 */
public class MessageThumbUtils {

    /** 缩略图的边长（像素） */
    private static final int THUMB_SIZE = 240;

    /**
     * 网络图片地址加上缩略参数（w、h 为边长）；本地文件（file://、绝对路径）本身即缩略图来源，原样返回。
     */
    public static String getImgThumbUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        // The separator depends on whether a query is already present: with '?' the suffix is
        // "&w=240&h=240", without it "?w=240&h=240".
        return url + (url.contains("?") ? "&" : "?") + "w=" + THUMB_SIZE + "&h=" + THUMB_SIZE;
    }
}
