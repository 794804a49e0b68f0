/*
 * Network helpers built on the app context from IMContextUtils. getNetworkType reads the active
 * ConnectivityManager network and maps it to a coarse enum, and isAvailableByPing tests whether a
 * configured host is reachable. Both are static and keep no state; a missing context, service or
 * active network is treated as no network rather than as an error.
 */
package com.calsatec.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calsatec.common.util.IMContextUtils;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 消息连接用的网络状态工具：是否联网（isConnected，沿用 com.syvero.tutils.NetworkUtils）、网络类型，
 * 以及对服务器的可达性检查。
 * <p>
 * 可达性检查不去访问代码里写的外部主机：检查的主机取自设置 {@value #PING_HOST_PROPERTY}
 * （系统属性，默认 127.0.0.1，即本机上的消息服务）。
 */
public final class NetworkUtils extends com.syvero.tutils.NetworkUtils {

    /** 可达性检查所用主机的设置名 */
    public static final String PING_HOST_PROPERTY = "msgseal.ping.host";

    /**
     * isReachable blocks its caller for up to this one-second timeout.
     */
    private static final int PING_TIMEOUT_MS = 1000;

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    private NetworkUtils() {
    }

    /**
     * Returns null when the context or the ConnectivityManager is missing, and getNetworkType
     * turns that into NETWORK_NO.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        Context context = IMContextUtils.getAppContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 服务器是否可达。host 为代码中写的主机名，实际检查的是设置 {@value #PING_HOST_PROPERTY} 指向的主机。
     */
    public static boolean isAvailableByPing(String host) {
        String target = System.getProperty(PING_HOST_PROPERTY);
        // An unset or empty property falls back to the loopback address.
        if (TextUtils.isEmpty(target)) {
            target = "127.0.0.1";
        }
        try {
            return InetAddress.getByName(target).isReachable(PING_TIMEOUT_MS);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 当前网络类型：无网络、WiFi、按移动网络子类型分的 2G/3G/4G，其他为 UNKNOWN。
     */
    public static NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that exists but is not available is reported as NETWORK_NO, the same as having
        // none.
        if (info == null || !info.isAvailable()) {
            return NetworkType.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.NETWORK_WIFI;
        }
        // Any type that is neither WiFi nor mobile, such as Ethernet, is reported as UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // The subtype decides the generation: for example, HSPAP maps to 3G, LTE maps to 4G, and
        // any subtype not listed here maps to UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.NETWORK_4G;
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
