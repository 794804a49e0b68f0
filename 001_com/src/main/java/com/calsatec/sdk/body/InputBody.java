/*
 * Holds one instruction text in a single mutable field that has a plain getter and setter.
 */
package com.calsatec.sdk.body;

/**
 * 发给应用号的指令消息（内容类型 999），如 "getInputAppInfo"；自己发出的这类消息不在会话中显示（ChatDBManager 过滤 999）。
 */
public class InputBody extends MessageBody {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
