/*
 * Wraps one private SharedPreferences file behind a process-wide singleton. Each call reopens the
 * file through the TAppManager context, so that context must be set before any use. Every write is
 * committed with apply. Reads use getAll, so getObject can look at the stored type before deciding
 * how to return it.
 */
package com.calsatec.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvero.tutils.TAppManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息模块的本地存储（SharedPreferences 文件 "im_common_sp"）。setObject 按值的类型保存：
 * String、Set&lt;String&gt;、Integer、Long、Float、Boolean 原样保存，其他对象存为 JSON；
 * getObject 按请求的类型读回，读回的 Set 是可修改的副本。
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "im_common_sp";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();
    private static final Gson GSON = new Gson();

    public static SharedPreferencesUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return TAppManager.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getDeviceId() {
        // Returns an empty string, not null, when no id has been stored.
        return sp().getString(KEY_DEVICE_ID, "");
    }

    public void putDeviceId(String deviceId) {
        sp().edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    @SuppressWarnings("unchecked")
    public void setObject(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        // A null value deletes the key instead of storing anything.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            // The set is copied before it is stored; the unchecked cast takes the elements to be
            // Strings without checking them.
            editor.putStringSet(key, new HashSet<>((Set<String>) value));
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, Double included, is stored as its Gson JSON text, so getObject must
            // be asked for that same class to rebuild it.
            editor.putString(key, GSON.toJson(value));
        }
        editor.apply();
    }

    /**
     * 读回 key 的值；没有保存过或类型不符时为 null。
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> clazz) {
        SharedPreferences sp = sp();
        // getAll exposes the stored type of the entry, which a single typed getter could not
        // reveal.
        Object value = sp.getAll().get(key);
        if (value == null) {
            return null;
        }
        // Sets come back as a new HashSet, so callers can change the result without touching the
        // stored set.
        if (Set.class.isAssignableFrom(clazz) && value instanceof Set) {
            return (T) new HashSet<>((Set<String>) value);
        }
        // A matching stored type is returned directly; asking Integer.class for a key stored as
        // Long falls through every branch and returns null.
        if (clazz.isInstance(value)) {
            return (T) value;
        }
        // A stored String that is not of the requested type is parsed as JSON; malformed text
        // gives null instead of an exception.
        if (value instanceof String) {
            try {
                return GSON.fromJson((String) value, clazz);
            } catch (JsonParseException e) {
                return null;
            }
        }
        return null;
    }

    public void removeObjectKey(String key) {
        sp().edit().remove(key).apply();
    }
}
