/*
 * Parses the given text once in the constructor and answers typed lookups from the parsed object,
 * folding every failure into the caller's default. Malformed JSON is treated like a missing file:
 * the raw text is still kept, but every lookup returns its default.
 */
package com.prinoren.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个 lego 配置文件（json 对象）的读取器：按顶层键取值，文件或键不存在、值不合类型时给默认值。
 */
public class JsonConfigloader {

    private final String json;
    private final JSONObject root;

    /**
     * @param json 配置文件内容，文件不存在时为 null
     */
    public JsonConfigloader(String json) {
        this.json = json;
        JSONObject parsed = null;
        if (json != null) {
            try {
                parsed = new JSONObject(json);
            } catch (JSONException e) {
                parsed = null;
            }
        }
        root = parsed;
    }

    /**
     * 配置文件的原文，不存在时为 null
     */
    public String getJson() {
        return json;
    }

    public int getInt(String key, int defaultValue) {
        Object value = value(key);
        // Numbers are truncated by intValue, so 3.9 becomes 3. Numeric strings are trimmed, so "
        // 42 " gives 42, while "4.2" falls back to the default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        Object value = value(key);
        // Any non-null value is returned through toString, so the number 5 gives "5" and a nested
        // object gives its JSON text.
        return value != null ? value.toString() : defaultValue;
    }

    private Object value(String key) {
        if (root == null || key == null) {
            return null;
        }
        Object value = root.opt(key);
        // A JSON null is treated the same as a missing key.
        return value == JSONObject.NULL ? null : value;
    }
}
