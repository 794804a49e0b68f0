/*
 * Holds one route entry, a domain and its address string; both are null until set and are stored
 * without checks.
 */
package com.syvero.tdns.entitys;

/**
 * 路由数据中的一条：域名和它的地址（如 "http://127.0.0.1:18733"）。
 */
public class DomainEntity {
    private String domain;
    private String url;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
