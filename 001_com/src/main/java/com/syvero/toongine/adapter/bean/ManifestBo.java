/*
 * Plain mutable bean with no validation: every field may be null, and which address fields are
 * used depends on how the reader interprets sourceType.
 */
package com.syvero.toongine.adapter.bean;

import com.syvero.toongine.common.ExtraOpenPhxAppInfo;
import com.syvero.toongine.common.OpenAppInfo;

/**
 * ToongineView 加载一个应用所需的描述：加载方式（WEBVIEW、PHXWEBVIEW、PHXURLWEBVIEW ...）和各方式用到的地址。
 */
public class ManifestBo {

    private String sourceType;
    private OpenAppInfo appInfo;
    private String entryUrl;
    private ExtraOpenPhxAppInfo extraOpenPhxAppInfo;
    private String openUrl;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public OpenAppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(OpenAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public String getEntryUrl() {
        return entryUrl;
    }

    public void setEntryUrl(String entryUrl) {
        this.entryUrl = entryUrl;
    }

    public ExtraOpenPhxAppInfo getExtraOpenPhxAppInfo() {
        return extraOpenPhxAppInfo;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }
}
