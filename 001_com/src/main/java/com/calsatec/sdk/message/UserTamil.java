/*
 * Serializable form submitted when opening a temail, carrying the address, nickname, type, key
 * pair and activation code. The private key has only a setter here, while the other fields have
 * both a getter and a setter. Tmailtype defaults to 0, which is neither of the documented types 1
 * and 3, until it is set.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;

/**
 * 开通 temail 时提交给业务接口的用户信息：地址、昵称、类型（1 tcid、3 tuid）、私钥、公钥与激活码。
 */
public class UserTamil implements Serializable {

    private String tmail;
    private String nickname;
    private int tmailtype;
    private String priKey;
    private String pubKey;
    private String activatecode;

    public String getTmail() {
        return tmail;
    }

    public void setTmail(String tmail) {
        this.tmail = tmail;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getTmailtype() {
        return tmailtype;
    }

    public void setTmailtype(int tmailtype) {
        this.tmailtype = tmailtype;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public String getActivatecode() {
        return activatecode;
    }

    public void setActivatecode(String activatecode) {
        this.activatecode = activatecode;
    }
}
