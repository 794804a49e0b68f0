/*
 * Stores one string in the private preferences file "tdns" through a lazily created singleton.
 */
package com.syvero.tdns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * HTTP DNS 的本地设置（文件 "tdns"）：上次写入默认 DNS 数据时的应用版本号。
 */
public class DNSSPUtil {
    private static final String SP_NAME = "tdns";
    private static final String KEY_VERSION_CODE = "version_code";
    private static volatile DNSSPUtil sInstance;
    private final SharedPreferences sp;

    /**
     * Keeps the application context, so the singleton holds no Activity; the first caller's
     * context decides the instance.
     */
    private DNSSPUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static DNSSPUtil getInstance(Context context) {
        // Double-checked locking on a volatile field creates the instance only once across
        // threads.
        if (sInstance == null) {
            synchronized (DNSSPUtil.class) {
                if (sInstance == null) {
                    sInstance = new DNSSPUtil(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 没有记录时为 ""
     */
    public String getVersionCode() {
        return sp.getString(KEY_VERSION_CODE, "");
    }

    public void saveVersionCode(String versionCode) {
        // commit() writes synchronously before returning, and its boolean result is ignored.
        sp.edit().putString(KEY_VERSION_CODE, versionCode).commit();
    }
}
