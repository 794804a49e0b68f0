/*
 * Wraps one domain string; the no-argument constructor lets Gson or deserialization create it,
 * leaving domain null until filled.
 */
package com.calsatec.sdk.entitys;

import java.io.Serializable;

/**
 * 可注册 temail 的域名（如 "msgseal.com"），组织域与普通域共用此类型。
 */
public class CdtpDomain implements Serializable {

    private String domain;

    public CdtpDomain() {
    }

    public CdtpDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}
