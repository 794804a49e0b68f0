/*
 * Reports connectivity from the ConnectivityManager's active network. Each check requires that
 * network to exist and be connected, and the WiFi and mobile checks also compare its type. A null
 * context, a missing service or no active network all give false. isConnected takes its context
 * from TAppManager, so it also gives false while no Application is available.
 */
package com.syvero.tutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断（基于 ConnectivityManager 的当前活动网络）。
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络。
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isConnected must be true, so a network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 同 isNetworkAvailable，使用应用上下文。
     */
    public static boolean isConnected() {
        return isNetworkAvailable(TAppManager.getContext());
    }

    /**
     * 当前连接的是否为 WiFi。
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前连接的是否为移动数据网络。
     */
    @SuppressWarnings("deprecation")
    public static boolean isMOBILE(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, for example in airplane mode, comes back as null here and makes every
        // caller return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
