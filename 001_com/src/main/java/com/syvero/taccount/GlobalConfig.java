/*
 * Builds the header map sent with account requests and turns server error codes into messages. App
 * type and environment are read from the application's manifest metadata until a read succeeds.
 * The user id and token are fetched from the router on each call. Client-info JSON is added only
 * in the "prod" environment and is cached after it is first built.
 */
package com.syvero.taccount;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.syvero.taccount.utils.ALog;
import com.syvero.taccount.utils.Agent;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taccount.utils.Condition;

import java.util.HashMap;
import java.util.Map;

public class GlobalConfig {
    private static int appType = -1;
    private static String env = "prod";
    private static String clientInfo;

    public static Map<String, String> getLocalHeader() {
        // -1 means metadata not read yet. If the package lookup fails, appType stays -1 and the
        // read is retried on the next call. A missing "toon_app_type" key yields 0, which ends
        // retries.
        if (appType == -1) {
            try {
                ApplicationInfo appInfo = AndroidUtils.APP.getPackageManager()
                        .getApplicationInfo(AndroidUtils.APP.getPackageName(), PackageManager.GET_META_DATA);
                appType = appInfo.metaData.getInt("toon_app_type");
                env = appInfo.metaData.getString("env");
            } catch (PackageManager.NameNotFoundException e) {
                ALog.e(e);
            }
        }

        Map<String, String> requestHeader = new HashMap<>();
        // If a router lookup throws, the remaining user headers are left out, but the type header
        // and any client-info header are still added.
        try {
            requestHeader.put("header-user-id", RouterApi.getUserId());
            requestHeader.put("header-user-token", RouterApi.getUserToken());
        } catch (Exception e) {
            e.getStackTrace();
        }
        requestHeader.put("header-toon-type", String.valueOf(appType));
        if (Condition.equals("prod", env))
            requestHeader.put("header-client-info", getClientInfo());
        return requestHeader;
    }

    private static String getClientInfo() {
        if (clientInfo == null)
            clientInfo = AndroidUtils.GSON.toJson(new Agent());
        return clientInfo;
    }

    /**
     * Overrides get, so any code yields a message without storing entries. An unknown code gives
     * "操作失败:" plus the number; for example, 123 gives "操作失败:123".
     */
    private static SparseArray<String> sErrorCode = new SparseArray<String>() {
        @Override
        public String get(int code) {
            switch (code) {
                case 110012:
                    return "无效userid";
                case 110006:
                    return "密码错误，请重新输入";
                case 110002:
                    return "操作失败:" + code;
                default:
                    return "操作失败:" + code;
            }
        }
    };

    public static String getErrorMessage(int code) {
        return sErrorCode.get(code);
    }
}
