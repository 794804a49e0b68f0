/*
 * Holds one raw property value in a public field; the empty constructor leaves the value null.
 */
package com.calsatec.sdk.entitys;

import java.io.Serializable;

/**
 * vCard 的一个属性值（如 N、EMAIL、TEL 的一项）。
 */
public class CdtpVCardTag implements Serializable {

    public String m_value;

    public CdtpVCardTag() {
    }

    public CdtpVCardTag(String value) {
        this.m_value = value;
    }
}
