/*
 * Generic response wrapper with read-only code and data; the fields default to 0 and null, and
 * toString prints both.
 */
package com.syvero.phoenix.business.bean;

/**
 * 服务器应答外壳 {"code":0,"data":{...}}，code 为 0 表示成功。
 */
public class NetResultBeanNew<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NetResultBeanNew{code=" + code + ", data=" + data + "}";
    }
}
