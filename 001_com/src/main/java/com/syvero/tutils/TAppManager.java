/*
 * Holds the process Application in a volatile static and serves it as the shared Context for the
 * other utilities, filling it lazily when initApp has not run. Version name and manifest meta-data
 * are read through the PackageManager from that context. Each reader returns a default ("", null
 * or defValue) instead of throwing when the context is missing or the package lookup fails.
 */
package com.syvero.tutils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用全局管理：持有 Application 上下文，读取版本号与 manifest 中的 meta-data。
 * initApp 可以多次调用（Application 启动任务和各基础 Activity 都会调用），以最后一次为准。
 */
public class TAppManager {

    private static volatile Application sApplication;

    public static void initApp(Application application) {
        // A null argument is ignored, so it cannot clear an Application that is already stored.
        if (application != null) {
            sApplication = application;
        }
    }

    /**
     * 返回 Application 上下文。尚未 initApp 时，取进程当前的 Application（框架启动早期的调用者也能拿到）。
     */
    public static Context getContext() {
        if (sApplication == null) {
            try {
                // Reflective call to the framework's ActivityThread.currentApplication. Any
                // failure (class or method absent, invocation error) leaves sApplication null, and
                // a result that is not an Application is ignored.
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Application) {
                    sApplication = (Application) app;
                }
            } catch (Exception ignored) {
                // 没有可用的 Application，返回 null
            }
        }
        // May still be null; getPackageInfo and getMetaData check for that.
        return sApplication;
    }

    /**
     * 应用版本名（manifest 的 versionName），取不到时为 ""。
     */
    public static String getVersion() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getStringMetaData(String key) {
        Bundle meta = getMetaData();
        // meta.get returns the raw boxed value, so a numeric entry comes back as its text; an
        // Integer 42 gives "42".
        Object value = meta == null ? null : meta.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static int getIntMetaData(String key, int defValue) {
        Bundle meta = getMetaData();
        if (meta == null || !meta.containsKey(key)) {
            return defValue;
        }
        Object value = meta.get(key);
        // Meta-data written as a number arrives boxed; a Float 3.7 becomes 3 through intValue.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // String values are trimmed before parsing, so " 12 " gives 12, while "12a" falls back
            // to defValue.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static PackageInfo getPackageInfo() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Bundle getMetaData() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
