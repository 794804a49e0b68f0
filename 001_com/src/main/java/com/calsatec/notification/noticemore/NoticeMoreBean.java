package com.calsatec.notification.noticemore;

/**
 * “更多”面板的一格：名字、图标（图片名）与功能标记（1 新建通讯、2 建群、3 新温邮、4 扫一扫、5 新话题，
 * 见 NoticeMoreHelper.onGridItemClick）。
 */
public class NoticeMoreBean {

    private String title;
    private String icon;
    private int flag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
