/*
 * Serializable profile of one temail, filled from a JSON response by matching field names, so
 * renaming a field changes which JSON key it reads. Numeric fields missing from the response keep
 * their default of 0.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;

/**
 * temail 的资料：地址、昵称及其拼音、头像、名片 id、类型（1 tcid、3 tuid）与资料页地址。业务接口以 JSON 返回，由 Gson 解析。
 */
public class TmailDetail implements Serializable {

    private String tmail;
    private String nickname;
    private String nicknamespell;
    /**
     * Avatar and infourl are stored as the strings received; nothing here checks or resolves them.
     */
    private String avatar;
    private long cardId;
    private int tmailtype;
    private String infourl;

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

    public String getNicknamespell() {
        return nicknamespell;
    }

    public void setNicknamespell(String nicknamespell) {
        this.nicknamespell = nicknamespell;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public int getTmailtype() {
        return tmailtype;
    }

    public void setTmailtype(int tmailtype) {
        this.tmailtype = tmailtype;
    }

    public String getInfourl() {
        return infourl;
    }

    public void setInfourl(String infourl) {
        this.infourl = infourl;
    }
}
