/*
 * Mutable holder for one panel entry: display uses either the custom view or the title and unread
 * fields, and free-form string parameters travel alongside.
 */
package com.calsatec.common.view.panel;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 面板（侧边栏、弹出列表）中的一项：id、标题、头像、未读数、附加参数，或一个自定义视图。
 */
public class PanelItem {

    private String argId;
    private String title;
    private String avatar;
    private int unread;
    /**
     * When set, list rows show this view instead of the title and unread count, and the view is
     * detached from any previous parent.
     */
    private View customView;
    /**
     * Created empty with the item and never replaced; putParamValue overwrites an existing key,
     * and getParamValue returns null for an unknown key.
     */
    private final Map<String, String> params = new HashMap<>();

    public String getArgId() {
        return argId;
    }

    public void setArgId(String argId) {
        this.argId = argId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public String getParamValue(String key) {
        return params.get(key);
    }

    public void putParamValue(String key, String value) {
        params.put(key, value);
    }
}
