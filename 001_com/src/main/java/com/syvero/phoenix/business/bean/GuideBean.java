/*
 * Holds one guide page's centre resource id and its title and centre image addresses; all fields
 * start as 0 or null until set.
 */
package com.syvero.phoenix.business.bean;

/**
 * 引导页的一页：标题图和中间图的地址（如 "drawable://id"）以及中间图的资源 id。
 */
public class GuideBean {
    private int centerId;
    private String titleUrl;
    private String centerUrl;

    public void setCenterId(int centerId) {
        this.centerId = centerId;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getCenterUrl() {
        return centerUrl;
    }

    public void setCenterUrl(String centerUrl) {
        this.centerUrl = centerUrl;
    }
}
