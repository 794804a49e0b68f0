/*
 * Immutable value set in one constructor call. Nothing checks type against the other fields, so
 * any of them may be null.
 */
package com.calsatec.chat.bean;

/**
 * 单聊标题下操作面板的一项：type 1 新话题、2 视频通话、3 拨打电话、4 发短信、5 查看名片；
 * 带上我的 temail、对方 temail 与（拨号、短信用的）电话。
 */
public class ChatPersonOperation {

    private final int type;
    private final String mTemail;
    private final String talkerTemail;
    private final String phone;

    public ChatPersonOperation(int type, String myTemail, String talkerTemail, String phone) {
        this.type = type;
        this.mTemail = myTemail;
        this.talkerTemail = talkerTemail;
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the myTemail constructor argument.
     */
    public String getmTemail() {
        return mTemail;
    }

    public String getTalkerTemail() {
        return talkerTemail;
    }

    public String getPhone() {
        return phone;
    }
}
