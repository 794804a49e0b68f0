/*
 * Exposes each vCard property as a public field with no accessors, so serializers read and write
 * the fields directly. Single-value properties hold one tag, EMAIL and TEL hold lists, and any
 * property that is not set stays null.
 */
package com.calsatec.sdk.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 解析后的 vCard：单值属性（N、PHOTO、TITLE、ORG、NOTE、UID、X-MSGSEAL-SPELL）与多值属性（EMAIL、TEL）。
 * 字段名按 vCard 属性名，"-" 换成 "_"；文本与对象之间的转换由 BusinessServer.jVcardSerial / jVcardParse 完成。
 */
public class CdtpVCardInfo implements Serializable {

    public CdtpVCardTag N;
    public CdtpVCardTag PHOTO;
    public CdtpVCardTag TITLE;
    public CdtpVCardTag ORG;
    public CdtpVCardTag NOTE;
    public CdtpVCardTag UID;
    public CdtpVCardTag X_MSGSEAL_SPELL;
    public List<CdtpVCardTag> EMAIL;
    public List<CdtpVCardTag> TEL;
}
