/*
 * Gson-mapped wrapper for the stored my-apps list and its save stamp in seconds.
 */
package syvero.com.appui.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的“我的应用”列表及其修改时间戳（秒）。
 */
public class WebAppInfoWithStamp {

    private long stamp;
    private List<WebAppInfo> webAppInfo = new ArrayList<>();

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    /**
     * 从不为 null。
     */
    public List<WebAppInfo> getWebAppInfo() {
        // A JSON null can leave the field null after parsing, so the getter puts back an empty
        // list before returning.
        if (webAppInfo == null) {
            webAppInfo = new ArrayList<>();
        }
        return webAppInfo;
    }
}
