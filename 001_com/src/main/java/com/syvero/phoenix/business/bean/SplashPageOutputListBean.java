/*
 * Pairs the splash image list with the server timestamp; both are plain settable references, and
 * the list is stored as given.
 */
package com.syvero.phoenix.business.bean;

import java.util.List;

/**
 * 启动图列表和服务器时间戳（下次请求只取此后的变化）；按语言存入本地。
 */
public class SplashPageOutputListBean {
    private List<SplashPageOutputBean> picList;
    private String timestamp;

    public List<SplashPageOutputBean> getPicList() {
        return picList;
    }

    public void setPicList(List<SplashPageOutputBean> picList) {
        this.picList = picList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
