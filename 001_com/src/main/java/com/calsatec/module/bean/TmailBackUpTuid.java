/*
 * Serializable record of one backed-up tuid with its key pair and the list of tcid accounts it
 * owns, filled through setters.
 */
package com.calsatec.module.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 备份中的 tuid（用户）：地址、密钥对及其下的 tcid 账号。
 */
public class TmailBackUpTuid implements Serializable {

    private String tuid;
    private String privateKey;
    private String publicKey;
    /**
     * The setter stores the list reference as given, not a copy.
     */
    private List<TmailBackUpTcid> tmails;

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setTmails(List<TmailBackUpTcid> tmails) {
        this.tmails = tmails;
    }
}
