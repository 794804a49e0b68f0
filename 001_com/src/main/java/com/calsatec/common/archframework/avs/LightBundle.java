/*
 * Mutable map from names to arbitrary objects, passed by reference between actions, ViewState
 * handlers and receivers. Every access locks the bundle, so a handler on a worker thread and a
 * receiver on the main thread can use the same instance.
 */
package com.calsatec.common.archframework.avs;

import java.util.HashMap;
import java.util.Map;

/**
 * 动作与结果的轻量参数包：按名字存放任意对象（Context、列表、业务对象……），不做序列化，
 * 同一个对象在 Action、ViewState 与界面之间传递。类型不符或不存在时，带默认值的取值方法返回默认值。
 */
public class LightBundle {

    /**
     * Keys are unique; putting an existing key overwrites its value, and null values are stored as
     * given.
     */
    private final Map<String, Object> mValues = new HashMap<>();

    public synchronized void putValue(String key, Object value) {
        mValues.put(key, value);
    }

    /**
     * 取出原值，不存在时为 null；返回类型由调用处推断（类型不符时在调用处抛 ClassCastException）。
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(String key) {
        // A stored null and a missing key both give null; use containsKey to tell them apart.
        return (T) mValues.get(key);
    }

    public synchronized boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public synchronized int size() {
        return mValues.size();
    }

    public void putString(String key, String value) {
        putValue(key, value);
    }

    /**
     * A key holding a null or a non-String gives defValue.
     */
    public synchronized String getString(String key, String defValue) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Object value = mValues.get(key);
        // Only Integer values count; a Long or Short under the key gives defValue, with no
        // widening or narrowing.
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    @Override
    public synchronized String toString() {
        // Map text is built under the lock, so the entries shown are a consistent snapshot.
        return "LightBundle" + mValues;
    }
}
