/*
 * Serializable holder for one official account parsed from the business API. Every field is
 * read-only through its getter except the subscription flag, which is the only field with a
 * setter. Fields are filled from JSON by name, so renaming one breaks parsing.
 */
package com.calsatec.notification.bean;

import java.io.Serializable;

/**
 * 一个公众号（应用号）：id、类型、名字、温邮地址、头像、简介与我是否已订阅。
 * 字段名即业务接口 JSON 中的名字；可放进 Bundle（详情页参数 "appNo"）。
 */
public class TNPAppNo implements Serializable {

    private int id;
    private int type;
    private String name;
    private String tmail;
    private String avatar;
    private String desc;
    private boolean subscribed;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTmail() {
        return tmail;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
