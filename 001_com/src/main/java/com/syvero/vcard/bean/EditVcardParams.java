/*
 * Parameter bean that carries the temail, card id, vCard text and default flag to the card editing
 * page. It implements IRouter and Serializable and has only getters and setters.
 */
package com.syvero.vcard.bean;

import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;

/**
 * 编辑名片页的参数：名片所属 temail、名片 id、名片的 vCard 文本、是否为默认名片。
 */
public class EditVcardParams implements IRouter, Serializable {

    private String temail;
    /**
     * Stays 0 until setCardId is called.
     */
    private int cardId;
    private String vcardInfo;
    private boolean isDefault;

    public String getTemail() {
        return temail;
    }

    public void setTemail(String temail) {
        this.temail = temail;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getVcardInfo() {
        return vcardInfo;
    }

    public void setVcardInfo(String vcardInfo) {
        this.vcardInfo = vcardInfo;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
