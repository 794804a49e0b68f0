/*
 * Pairs a temail address with its public key as a mutable Serializable bean; the empty constructor
 * and setters let Gson or callers fill the fields later, and both stay null until set.
 */
package com.calsatec.sdk.entitys;

import java.io.Serializable;

/**
 * 一个 temail 账号的公开信息：地址与公钥。
 */
public class CdtpTemail implements Serializable {

    private String temail;
    private String pubKey;

    public CdtpTemail() {
    }

    public CdtpTemail(String temail, String pubKey) {
        this.temail = temail;
        this.pubKey = pubKey;
    }

    public String getTemail() {
        return temail;
    }

    public void setTemail(String temail) {
        this.temail = temail;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }
}
