/*
 * Holds the main account's display fields. Only headUrl has a getter; title and subTitle can be
 * set but not read through this class.
 */
package com.syvero.taccount.entitys;

/**
 * 道账号（主账号）的展示信息：头像地址、名称和副标题，由 RouterApi.getUserInfo 从用户模块取得。
 */
public class ToonAccountInfo {

    private String headUrl;
    private String title;
    private String subTitle;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
