/*
 * Captures client details once, in field initializers, when an instance is created, so a later
 * change of app version or device id needs a new instance.
 */
package com.syvero.taccount.utils;

import android.os.Build;

import com.syvero.tutils.TAppManager;
import com.syvero.tutils.TSystemUtil;

/**
 * 客户端信息，由 GlobalConfig 以 JSON 放进请求头 header-client-info：平台、系统版本、机型、设备号、应用版本，
 * 在创建时取值。
 */
public class Agent {

    private final String platform = "android";
    private final String platformVersion = Build.VERSION.RELEASE;
    private final String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
    private final String deviceId = TSystemUtil.getDeviceId(TAppManager.getContext());
    private final String appVersion = TAppManager.getVersion();
}
