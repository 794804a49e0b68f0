/*
 * Converts objects to and from JSON through one shared Gson instance. Both parse methods return
 * null for a null or empty string. When Gson throws JsonParseException they log a warning and
 * return null, so callers must check the result for null rather than catch an exception.
 */
package com.syvero.tutils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 与对象互转（Gson）。解析失败时返回 null 并记日志，不抛给调用者。
 */
public class JsonConversionUtil {

    private static final String TAG = "JsonConversionUtil";
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            Log.w(TAG, "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // TypeToken.getParameterized builds the runtime type List<clazz>, so with clazz User
            // the text "[{...}]" becomes a List<User> instead of a list of generic maps; the cast
            // is unchecked because a Type carries no compile-time generics.
            return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            Log.w(TAG, "fromJsonList failed: " + e.getMessage());
            return null;
        }
    }
}
