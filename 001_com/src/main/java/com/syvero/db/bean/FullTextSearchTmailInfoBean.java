/*
 * Plain serializable holder with getter and setter pairs for argId, tmail and type; nothing is
 * checked or defaulted beyond Java's null and zero.
 */
package com.syvero.db.bean;

import java.io.Serializable;

/**
 * 全文搜索库中的一条 temail 记录：所属账号（argId）、temail 与记录类型（如 8 = 通讯录好友）。
 */
public class FullTextSearchTmailInfoBean implements Serializable {

    private String argId;
    private String tmail;
    private int type;

    public String getArgId() {
        return argId;
    }

    public void setArgId(String argId) {
        this.argId = argId;
    }

    public String getTmail() {
        return tmail;
    }

    public void setTmail(String tmail) {
        this.tmail = tmail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
