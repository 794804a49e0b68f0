/*
 * Session-list entry that carries a custom row instead of chat data. It reuses CTNSession for its
 * identity and adds the view class name, the content text and the row height. All three fields are
 * plain holders with no checks.
 */
package com.calsatec.notification.bean;

import com.calsatec.sdk.message.CTNSession;

/**
 * 自定义会话行：由其他模块提供的一行，按类名 customViewName 反射创建视图（构造参数 Context、高度 px），
 * content 交给视图显示，cellHeight 为行高（dp）。会话 id 区分各行。
 */
public class TNNoticeCustomCell extends CTNSession {

    private String customViewName;
    private String content;
    private float cellHeight;

    public String getCustomViewName() {
        return customViewName;
    }

    public void setCustomViewName(String customViewName) {
        this.customViewName = customViewName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(float cellHeight) {
        this.cellHeight = cellHeight;
    }
}
