/*
 * Integer type codes for three contact categories, exposed as public static constants.
 */
package com.calsatec.contact;

public class ChatContactConfig {
    //视联网认证名片
    public static final int TEMAIL_TYPE_ORG = 6;
    //互为好友的好友
    public static final int TEMAIL_TYPE_FRIEND = 1;
    //手机联系人
    public static final int TEMAIL_TYPE_MOBILE = 2;
}
