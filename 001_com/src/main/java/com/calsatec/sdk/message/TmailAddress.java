/*
 * Serializable holder for a single temail address string from the contact list; the field is null
 * until set.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;

/**
 * 通讯录中的一个 temail 地址。
 */
public class TmailAddress implements Serializable {

    private String tmail;

    public String getTmail() {
        return tmail;
    }

    public void setTmail(String tmail) {
        this.tmail = tmail;
    }
}
