package com.calsatec.notification.bean;

import java.util.List;

/**
 * 公众号接口的应答数据：本页的公众号（list）与符合条件的总数（total）。
 */
public class TNPAppNoList {

    private List<TNPAppNo> list;
    private int total;

    public List<TNPAppNo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
