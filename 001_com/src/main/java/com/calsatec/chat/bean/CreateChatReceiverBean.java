/*
 * Plain mutable pair whose fields start null. The adapters treat an empty nickname as absent and
 * fall back to the address.
 */
package com.calsatec.chat.bean;

/**
 * 收件人输入栏里的一位收件人：地址与昵称。
 */
public class CreateChatReceiverBean {

    private String tmailId;
    private String nickName;

    public String getTmailId() {
        return tmailId;
    }

    public void setTmailId(String tmailId) {
        this.tmailId = tmailId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
