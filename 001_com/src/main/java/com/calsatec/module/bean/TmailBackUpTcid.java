/*
 * Serializable, set-only record of one tcid account: its address plus its private and public key,
 * filled field by field when a backup is read.
 */
package com.calsatec.module.bean;

import java.io.Serializable;

/**
 * 备份中的一个 tcid 账号：地址与密钥对（TmailInitManager.scanTmailBackUp 读出）。
 */
public class TmailBackUpTcid implements Serializable {

    private String tcid;
    private String privateKey;
    private String publicKey;

    public void setTcid(String tcid) {
        this.tcid = tcid;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
