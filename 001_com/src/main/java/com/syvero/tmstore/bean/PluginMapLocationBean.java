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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
