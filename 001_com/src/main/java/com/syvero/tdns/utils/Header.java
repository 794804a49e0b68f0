/*
 * Builds the header map for HTTP DNS requests. Platform and SDK level are always included; package
 * name and app version are included only after setApplication has stored an Application.
 */
package com.syvero.tdns.utils;

import android.app.Application;
import android.os.Build;

import com.syvero.tutils.TAppManager;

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
        // A new map is built on each call, so callers can add to it without affecting later
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("platform", "android");
        headers.put("platformVersion", String.valueOf(Build.VERSION.SDK_INT));
        if (sApplication != null) {
            headers.put("packageName", sApplication.getPackageName());
            headers.put("appVersion", TAppManager.getVersion());
        }
        return headers;
    }
}
