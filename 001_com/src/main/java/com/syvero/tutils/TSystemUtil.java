/*
 * Returns a device identifier. It uses the system ANDROID_ID when that is readable, non-empty and
 * not the one fixed value rejected below. Otherwise it uses a random UUID that is stored once in
 * SPUtils and returned on every later call.
 */
package com.syvero.tutils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 系统信息工具：设备标识。
 */
public class TSystemUtil {

    private static final String KEY_DEVICE_ID = "tsystem_device_id";

    /**
     * 设备 ID：优先取系统的 ANDROID_ID；取不到时生成一个 UUID 并保存，之后每次返回同一个值。
     */
    public static String getDeviceId(Context context) {
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
                // 部分设备不给 ANDROID_ID
            }
        }
        // An empty id or this exact value falls through to the stored id.
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) {
            return id;
        }
        // Locking the class makes the read, check and write one step within this process, so two
        // first callers cannot store different UUIDs.
        synchronized (TSystemUtil.class) {
            id = SPUtils.getInstance().getString(KEY_DEVICE_ID);
            if (TextUtils.isEmpty(id)) {
                // Dashes are removed, leaving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                SPUtils.getInstance().put(KEY_DEVICE_ID, id);
            }
            return id;
        }
    }
}
