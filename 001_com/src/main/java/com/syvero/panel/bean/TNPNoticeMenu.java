/*
 * Serializable menu item; the no-argument constructor leaves all three fields null and the
 * two-argument one leaves format null.
 */
package com.syvero.panel.bean;

import java.io.Serializable;

/**
 * 功能菜单的一项：标题、要打开的地址（toon:// 等协议，可为空）与格式。
 * 没有地址的项由接收方按标题分辨（如"位置""文件""名片"）。
 */
public class TNPNoticeMenu implements Serializable {

    private String title;
    private String url;
    private String format;

    public TNPNoticeMenu() {
    }

    /**
     * Used for built-in items with a null url, so the title alone identifies them.
     */
    public TNPNoticeMenu(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
