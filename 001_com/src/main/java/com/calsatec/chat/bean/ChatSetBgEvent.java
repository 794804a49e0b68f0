/*
 * Immutable and Serializable so it can ride in an Intent extra; the path is set only by the
 * constructor.
 */
package com.calsatec.chat.bean;

import java.io.Serializable;

/**
 * 聊天背景已更换：携带新背景图片的本地路径，随 Intent 从设置页带回聊天页。
 */
public class ChatSetBgEvent implements Serializable {

    private final String chatBackground;

    public ChatSetBgEvent(String chatBackground) {
        this.chatBackground = chatBackground;
    }

    public String getChatBackground() {
        return chatBackground;
    }
}
