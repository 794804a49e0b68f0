package com.syvero.taip.entity;

/**
 * CDTP 请求的返回体 {"data": ...}，data 通常是目标服务返回的 JSON 字符串。
 */
public class CDTPOutput {

    private Object data;

    public Object getData() {
        return data;
    }
}
