/*
 * Integer codes for the places a card reader can be opened from; all ten values are distinct.
 */
package com.calsatec.chat.config;

/**
 * 录入通道
 */
public class VcardReaderConfig {

    //消息页
    public static final int VCARD_RADER_SOURCE_CHAT = 0x01;

    //会话列表
    public static final int VCARD_RADER_SOURCE_GROUP = 02;

    //新邮箱页
    public static final int VCARD_RADER_SOURCE_NEW_EMAIL = 03;

    //扫描
    public static final int VCARD_RADER_SCAN = 10;

    //联系人
    public static final int VCARD_RADER_SOURCE_CONTACT = 06;

    //详情页
    public static final int VCARD_RADER_EMAIL_MEMBER_DETAIL = 9;

    /**
     * A leading zero makes these octal literals; for single digits 0 to 7 the value equals the
     * decimal one.
     */
    public static final int VCARD_RADER_FRIEND_CONTACT = 04;
    public static final int VCARD_RADER_MOBILE_CONTACT = 05;
    public static final int VCARD_RADER_SETTING = 07;
    public static final int VCARD_RADER_BLACK_LIST = 8;

}
