/*
 * Holds one address-book entry as a plain mutable bean. It stores the contact's own temail, the
 * owning account in myTemail, display fields taken from the card, the raw card texts and four
 * boolean flags. Every field is private with simple accessors, so Gson can fill it by field name
 * from the native JSON list, and Java serialization can carry it between components. Nothing
 * validates or derives values: a JSON key that is missing leaves a null string, a 0 int or a false
 * flag.
 */
package com.calsatec.sdk.entitys;

import java.io.Serializable;

/**
 * 联系人：myTemail 的通讯录中的 temail，带对方名片（cardContent / latestCardContent 为 vcf 文本）
 * 与黑名单、免打扰、VIP、置顶状态。src 为来源（1 = 来源联系人，见 TemailProvider）。
 * 原生层以 JSON 列表返回，由 Gson 解析。
 */
public class CdtpContact implements Serializable {

    private String temail;
    private String myTemail;
    private String name;
    private String namePinyin;
    /**
     * The field name is kept as spelled because Gson matches the JSON key by field name; renaming
     * it would leave the value unset when parsing.
     */
    private String avartar;
    private String title;
    private String org;
    /**
     * Raw vcf text as received. The separate display fields above are not re-derived from it here,
     * so changing the card text does not update name, title or org.
     */
    private String cardContent;
    private String latestCardContent;
    /**
     * An int, so a JSON entry without this key reads as 0, which cannot be told apart from an id
     * of 0.
     */
    private int myCardId;
    private int status;
    /**
     * Defaults to 0 when absent, which differs from the contact-source value 1, so a missing key
     * never counts as that source.
     */
    private int src;
    /**
     * All four flags default to false when the JSON leaves them out, so absence reads as not
     * blocked, not muted, not VIP and not pinned.
     */
    private boolean blackStatus;
    private boolean disturbStatus;
    private boolean vipStatus;
    private boolean topStatus;

    public String getTemail() {
        return temail;
    }

    public void setTemail(String temail) {
        this.temail = temail;
    }

    public String getMyTemail() {
        return myTemail;
    }

    public void setMyTemail(String myTemail) {
        this.myTemail = myTemail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getAvartar() {
        return avartar;
    }

    public void setAvartar(String avartar) {
        this.avartar = avartar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public void setLatestCardContent(String latestCardContent) {
        this.latestCardContent = latestCardContent;
    }

    public void setMyCardId(int myCardId) {
        this.myCardId = myCardId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public boolean getBlackStatus() {
        return blackStatus;
    }

    public void setBlackStatus(boolean blackStatus) {
        this.blackStatus = blackStatus;
    }

    public boolean getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(boolean disturbStatus) {
        this.disturbStatus = disturbStatus;
    }

    public boolean getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(boolean vipStatus) {
        this.vipStatus = vipStatus;
    }

    public boolean getTopStatus() {
        return topStatus;
    }

    public void setTopStatus(boolean topStatus) {
        this.topStatus = topStatus;
    }
}
