/*
 * Keeps one version-code string in the private "tsplash" SharedPreferences file through a lazily
 * created singleton. The singleton holds the preferences and one shared editor in static fields.
 * getInstance must run before saveVersionCode or getVersionCode, and logout clears all three
 * statics so the next getInstance reopens the file.
 */
package com.syvero.phoenix.business.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SplashSPUtil {
    private static volatile SplashSPUtil uniqueInstance;
    private static SharedPreferences saveInfo;
    private static SharedPreferences.Editor saveEditor;
    private static final String SH_DATA_NAME = "tsplash";

    private static final String VERSION_CODE = "version_code";


    private SplashSPUtil() {
    }


    /**
     * Double-checked locking: only the Context of the first call that finds no instance is used,
     * and later contexts are ignored until logout.
     */
    public static SplashSPUtil getInstance(Context context) {
        if (uniqueInstance == null) {
            synchronized (SplashSPUtil.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new SplashSPUtil();
                    saveInfo = context.getSharedPreferences(SH_DATA_NAME, Context.MODE_PRIVATE);
                    saveEditor = saveInfo.edit();
                    saveEditor.apply();

                }
            }
        }
        return uniqueInstance;
    }

    /**
     * 退出登录的清理函数
     */
    public boolean logout() {
        if (saveEditor != null) {
            synchronized (SplashSPUtil.class) {
                if (saveEditor != null) {
                    saveEditor = null;
                    saveInfo = null;
                    uniqueInstance = null;
                }
            }
        }
        return true;
    }

    public boolean saveVersionCode(String versionCode) {

        saveEditor.putString(VERSION_CODE, versionCode);
        // commit writes synchronously and returns whether the write succeeded.
        return saveEditor.commit();
    }

    public String getVersionCode() {

        // Returns "0" when nothing has been saved.
        return saveInfo.getString(VERSION_CODE, "0");
    }

}
