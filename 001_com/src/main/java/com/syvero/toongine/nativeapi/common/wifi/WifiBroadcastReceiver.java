/*
 * On each Wi-Fi broadcast, it reads the current state from WifiManager, builds a plain map and
 * posts it on GlobalEventBus under one fixed event code. Listeners get a snapshot rather than the
 * raw intent, whose extras are never read.
 */
package com.syvero.toongine.nativeapi.common.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syvero.com.appui.util.event.GlobalEventBus;
import syvero.com.appui.util.event.bean.GlobalBean;
import syvero.com.appui.util.event.bean.Value;

/**
 * Wi-Fi 状态、连接和扫描结果的广播接收者（ToongineView.registerWifiBroadcast 注册）：每次变化在全局事件总线上
 * 发出事件 {@value #EVENT_WIFI_CHANGED}，值为 {"enabled": 是否打开, "ssid": 当前连接, "list": [{ssid, bssid, level}]}。
 */
public class WifiBroadcastReceiver extends BroadcastReceiver {

    public static final int EVENT_WIFI_CHANGED = 1102;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Wi-Fi service is taken from the application context; a null manager drops the
        // broadcast silently.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        Map<String, Object> state = new HashMap<>();
        // "enabled" and "list" are always in the map, though "list" may be empty.
        state.put("enabled", wifiManager.isWifiEnabled());
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            WifiInfo connection = wifiManager.getConnectionInfo();
            // "ssid" is missing if getConnectionInfo throws and null when no info is returned. A
            // SecurityException from getScanResults leaves "ssid" set and the list empty.
            state.put("ssid", connection == null ? null : connection.getSSID());
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("ssid", result.SSID);
                    item.put("bssid", result.BSSID);
                    // level is the signal strength in dBm, as ScanResult reports it.
                    item.put("level", result.level);
                    list.add(item);
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限时只报告开关状态
        }
        state.put("list", list);
        GlobalEventBus.post(new GlobalBean(EVENT_WIFI_CHANGED, new Value(0, "msg-success", state)));
    }
}
