/*
 * Adds public fields to the inherited launch data. Only customMapping is private with accessors,
 * and its setter stores the given map reference as it is.
 */
package com.syvero.panel.bean;

import java.util.Map;

/**
 * 打开一个应用或网页的参数：在 Toongine 的 {@link com.syvero.toongine.common.OpenAppInfo}
 * （应用 id、地址）之上加上来源名片、标题、返回文字、打开方式、请求码、访问方式与自定义参数。
 */
public class OpenAppInfo extends com.syvero.toongine.common.OpenAppInfo {

    public String feedId;
    public String title;
    public String backTitle;
    /**
     * 4：直接打开网页
     */
    public int registerType;
    public int requestCode;
    /**
     * 1：按协议地址访问
     */
    public int visitType;
    private Map<String, Object> customMapping;

    public Map<String, Object> getCustomMapping() {
        return customMapping;
    }

    public void setCustomMapping(Map<String, Object> customMapping) {
        this.customMapping = customMapping;
    }
}
