/*
 * Holds the raw data value; its getter returns null when absent.
 */
package com.syvero.taip.util.network;

/**
 * 表声明中心的返回信封 {"data": 对象或数组}。
 */
public class TaipNetEntity {

    private Object data;

    public Object getData() {
        return data;
    }
}
