/*
 * Carries the reader page's settings as one Serializable object; TcreaderProvider fills it and
 * puts it into the page's argument Bundle under ARG_BEAN. It holds plain fields with getters and
 * setters, with no checks and no defaults beyond Java's zero, false and null.
 */
package com.syvero.tcreader.bean;

import com.calsatec.sdk.entitys.CdtpContact;
import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;

/**
 * 名片阅读页的参数（与聊天模块的 ChatReaderBean 字段相同，经路由按字段传递）：
 * 对方与我的 temail、名片 vCard 文本、名片 id、结果码、是否可编辑、是否是自己的名片、
 * 是否默认名片、来源，以及对方的联系人信息。
 */
public class VcardReaderBean implements IRouter, Serializable {
    private CdtpContact cdtpContact;
    private String targetTmail;
    private String myTemail;
    private String vcardInfo;
    /**
     * TcreaderProvider narrows the long card ids it receives into this int.
     */
    private int cardid;
    /**
     * TcreaderProvider.open uses this as the request code when it is positive; zero or less opens
     * the page with -1.
     */
    private int resultCode;
    /**
     * openVcardReader makes this equal to ismSelf; openTcreaderForScan leaves it false.
     */
    private boolean isEdit;
    /**
     * openVcardReader sets this when relation is "self".
     */
    private boolean ismSelf;
    private boolean isDefault;
    private int source;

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

    public String getVcardInfo() {
        return vcardInfo;
    }

    public void setVcardInfo(String vcardInfo) {
        this.vcardInfo = vcardInfo;
    }

    public int getCardid() {
        return cardid;
    }

    public void setCardid(int cardid) {
        this.cardid = cardid;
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

    public boolean isIsmSelf() {
        return ismSelf;
    }

    public void setIsmSelf(boolean ismSelf) {
        this.ismSelf = ismSelf;
    }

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
}
