/*
 * Carries a contact plus target and own addresses, vCard text, a card id, a result code and flags
 * between screens. It implements IRouter and Serializable so it can be passed as a router
 * parameter.
 */
package com.calsatec.chat.bean;

import com.solbeto.router.interfaces.IRouter;
import com.calsatec.sdk.entitys.CdtpContact;

import java.io.Serializable;

public class ChatReaderBean implements IRouter, Serializable {
    private CdtpContact cdtpContact;
    private String targetTmail;
    private String myTemail;
    private String vcardInfo;
    /**
     * An int here, unlike the long card id in DefaultTMailRelationDetail.
     */
    private int cardid;
    private int resultCode;
    private boolean isEdit;
    private boolean ismSelf;
    /**
     * Starts false unless setDefault is called.
     */
    private boolean isDefault = false;
    private int source;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public CdtpContact getCdtpContact() {
        return cdtpContact;
    }

    public void setCdtpContact(CdtpContact cdtpContact) {
        this.cdtpContact = cdtpContact;
    }

    public String getTargetTmail() {
        return targetTmail;
    }

    public void setTargetTmail(String targetTmail) {
        this.targetTmail = targetTmail;
    }

    public String getMyTemail() {
        return myTemail;
    }

    public void setMyTemail(String myTemail) {
        this.myTemail = myTemail;
    }

    public int getCardid() {
        return cardid;
    }

    public void setCardid(int cardid) {
        this.cardid = cardid;
    }

    public String getVcardInfo() {
        return vcardInfo;
    }

    public void setVcardInfo(String vcardInfo) {
        this.vcardInfo = vcardInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * The getter name adds "is" to the field name ismSelf, so reflection-based tools see the
     * property as "ismSelf".
     */
    public boolean isIsmSelf() {
        return ismSelf;
    }

    public void setIsmSelf(boolean ismSelf) {
        this.ismSelf = ismSelf;
    }
}
