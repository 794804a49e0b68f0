/*
 * Serializable bean for one app library, filled by Gson from config JSON; it has only getters, so
 * its values come from deserialization.
 */
package syvero.com.appui.model.bean;

import java.io.Serializable;

/**
 * 一个应用库（公众号）：uid 标识，url 为应用列表的加载地址。
 */
public class AppResource implements Serializable {

    private String uid;
    private String url;
    private String name;
    private String icon;

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
