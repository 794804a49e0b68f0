/*
 * Serializable data holder for one card, with one getter and setter per field except orgCard,
 * which has only a getter. Gson maps the two flags to the JSON keys isDefault and isOrg. The
 * transient select flag is skipped by both Gson and Java serialization, so it is false after any
 * round trip.
 */
package com.calsatec.sdk.entitys;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的名片：属于某个 temail 的一张 vCard（content 为 vcf 文本），以 cardId 区分，可设为默认名片。
 * 组织名片（isOrg）由组织域签发，不能编辑或删除。
 */
public class CdtpCard implements Serializable {

    private int cardId;
    private String temail;
    private String name;
    private String namePinyin;
    private String avatar;
    private String title;
    private String org;
    /** vcf 文本 */
    private String content;
    /**
     * JSON reads and writes this flag only under the SerializedName key, so renaming the Java
     * field does not change the wire format.
     */
    @SerializedName("isDefault")
    private boolean defaultCard;
    /**
     * Has no setter in this class, so its value comes from deserialized data.
     */
    @SerializedName("isOrg")
    private boolean orgCard;
    /** 仅界面选择状态，不参与序列化 */
    private transient boolean select;

    /**
     * Zero until set, since nothing here assigns a default id.
     */
    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getTemail() {
        return temail;
    }

    public void setTemail(String temail) {
        this.temail = temail;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isDefault() {
        return defaultCard;
    }

    public void setDefault(boolean isDefault) {
        this.defaultCard = isDefault;
    }

    public boolean isOrg() {
        return orgCard;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
