/*
 * Gson fills these fields by their names, since no setters or name annotations are present, so
 * each field name must match its JSON key; renaming taipURL, for example, leaves it null.
 */
package com.syvero.taccount.entitys.net;

/**
 * 账号目录中的一项（账户服务器 getListAccountInfo 的返回）：名称、英文名（用于排序和按字母分组）、TAIP 地址与编号。
 */
public class AccountInfoOut {

    private String id;
    private String accountId;
    private String accountName;
    private String accountEName;
    private String taipURL;

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountEName() {
        return accountEName;
    }

    public String getTaipURL() {
        return taipURL;
    }
}
