/*
 * Holds vCard constants: numeric field codes, string property keys and one download-URL key;
 * nothing here maps a numeric code to its string key.
 */
package com.calsatec.chat.config;

/**
 * 名片常量
 */
public class VCardConfig {

    //下载地址
    public static final String DOWNLOAG_URL = "downloadurl";

    //名片属性
    public static final int TEL = 1;
    /**
     * The codes are distinct but skip values and are not declared in order, with PHOTO 12 placed
     * after N 15.
     */
    public static final int EMAIL = 3;
    public static final int ORG = 4;
    public static final int ADR = 5;
    public static final int TITLE = 7;
    public static final int BDAY = 8;
    public static final int N = 15;
    public static final int PHOTO = 12;
    public static final int NOTE = 20;

    /**
     * Property-name strings; the telephone and email keys carry a "#WORK" suffix, so they differ
     * from the bare field names.
     */
    public static final String VCARD_N = "N";
    public static final String VCARD_TEL = "TEL#WORK";
    public static final String VCARD_EMAIL = "EMAIL#WORK";
    public static final String VCARD_ORG = "ORG";
    public static final String VCARD_X_MSGSEAL_SPELL = "X-MSGSEAL-SPELL";
    public static final String VCARD_UID = "UID";
    public static final String VCARD_TITLE = "TITLE";
    public static final String VCARD_NOTE = "NOTE";
    public static final String VCARD_DEPARTMENT = "ORG-DEPARTMENT";   //部门
    public static final String VCARD_BIRTHDAY = "BDAY";   //生日
    public static final String VCARD_ADR = "ADR";  //地址
    public static final String VCARD_PHOTO = "PHOTO";  //头像
}
