/*
 * Serializable bean for one entry of a QR-code list: a temail address, stored as name, and whether
 * the entry is selected, which defaults to false.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;

/**
 * 二维码列表中的一项：temail 地址与是否选中。
 */
public class QRTmailBean implements Serializable {

    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
