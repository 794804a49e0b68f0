/*
 * Request parameters held as strings. Width, height, timestamp and language stay null until they
 * are set, while systemType has only a getter.
 */
package com.syvero.phoenix.business.bean;

/**
 * 启动图接口 /api/getAppStartUpPic 的请求参数。systemType 固定为 "android"：调用方从不设置它，
 * 而 NetService 会对每个值做 URL 编码。
 */
public class SplashPageInputBean {
    private String width;
    private String height;
    private String timestamp;
    private String langType;
    private String systemType = "android";

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLangType() {
        return langType;
    }

    public void setLangType(String langType) {
        this.langType = langType;
    }

    public String getSystemType() {
        return systemType;
    }
}
