package com.syvero.tdns.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP DNS 请求头：平台、系统版本、应用包名和版本。HttpDns.init 时设置 Application。
 */
public class Header {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("platform", "android");
        headers.put("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
        if (sApplication != null) {
            headers.put("packageName", sApplication.getPackageName());
            try {
                PackageInfo info = sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0);
                headers.put("appVersion", info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                ALog.e("Header", "no package info", e);
            }
        }
        return headers;
    }
}
