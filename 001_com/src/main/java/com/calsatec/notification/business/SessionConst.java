/*
 * Fixed integer identifiers for the notification screen's pinned menu entries and session
 * categories, all distinct within one hexadecimal block.
 */
package com.calsatec.notification.business;

public interface SessionConst {
    /**
     * 通知界面固定住菜单
     */
    int MENU_INBOX = 0x1000;
    int MENU_GROUP = 0x1001;
    int MENU_VIP = 0x1002;
    int MENU_WASTEBASKET = 0x1003;
    int MENU_CONTACT = 0x1004;
    int MENU_SETTING = 0x1005;
    int MENU_SECRET_MANAGER = 0x1006;
    int MENU_ACCOUNT_MANAGER = 0x1007;
    int MENU_MY_APPS = 0x1008;
    int MENU_DISCOVER = 0x1009;

    /**
     * Values jump here from 0x1009 to 0x1010, then continue consecutively up to 0x1014.
     */
    int MENU_TEMAIL = 0x1010;
    int OTHER_TYPE = 0x1011;
    int CUSTOM_TYPE = 0x1012;
    int MENU_ARCHIVE = 0x1013;
    int MENU_TOPIC=0x1014;
}
