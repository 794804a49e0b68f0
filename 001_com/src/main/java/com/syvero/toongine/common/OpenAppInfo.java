package com.syvero.toongine.common;

import java.io.Serializable;

/**
 * 在 Toongine 容器中打开的应用：应用 id 与入口地址。
 */
public class OpenAppInfo implements Serializable {

    public String appId;
    public String url;

    public String getAppId() {
        return appId;
    }
}
