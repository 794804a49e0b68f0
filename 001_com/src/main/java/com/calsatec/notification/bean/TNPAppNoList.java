/*
 * getList returns the parsed list as it is, with no copy or null check.
 */
package com.calsatec.notification.bean;

import java.util.List;

/**
 * 公众号接口的应答数据：本页的公众号（list）。
 */
public class TNPAppNoList {

    private List<TNPAppNo> list;

    public List<TNPAppNo> getList() {
        return list;
    }
}
