/*
 * Immutable pair of app info and URL. Both parts are Serializable, so the object can travel in
 * Intent or Bundle extras.
 */
package com.syvero.toongine.common;

import java.io.Serializable;

/**
 * 以 PHXWEBVIEW 方式打开的外部应用：应用信息及实际加载的地址。
 */
public class ExtraOpenPhxAppInfo implements Serializable {

    private final OpenAppInfo openPhxAppInfo;
    private final String url;

    public ExtraOpenPhxAppInfo(OpenAppInfo openPhxAppInfo, String url) {
        this.openPhxAppInfo = openPhxAppInfo;
        this.url = url;
    }

    public OpenAppInfo getOpenPhxAppInfo() {
        return openPhxAppInfo;
    }

    public String getUrl() {
        return url;
    }
}
