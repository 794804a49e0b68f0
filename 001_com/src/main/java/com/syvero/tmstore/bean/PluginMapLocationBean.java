/*
 * Serializable location result with getters only. Nothing in this class sets the fields, so unset
 * strings stay null and unset coordinates read 0.0.
 */
package com.syvero.tmstore.bean;

import java.io.Serializable;

/**
 * 地图插件选出的位置：地图图片地址、地址描述、经纬度与位置名称（聊天发送位置消息用）。
 */
public class PluginMapLocationBean implements Serializable {

    private String url;
    private String content;
    private double latitude;
    private double longitude;
    private String location;

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }
}
