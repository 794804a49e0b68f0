/*
 * Wraps one private SharedPreferences file behind a single shared instance. Every call reopens the
 * preferences through TAppManager's context. Writes use apply, which returns before the value
 * reaches disk, while reads on the same preferences see the new value at once.
 */
package com.syvero.tutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用通用的键值存储，基于 SharedPreferences（文件 "tutils_sp"）。
 */
public class SPUtils {

    private static final String SP_NAME = "tutils_sp";
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        // No Context is kept by this class; the precondition is that TAppManager.getContext
        // returns non-null when any read or write runs.
        return TAppManager.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * 未保存过时返回 ""。
     */
    public String getString(String key) {
        // A key that was never stored and a key stored as "" both read as "".
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
