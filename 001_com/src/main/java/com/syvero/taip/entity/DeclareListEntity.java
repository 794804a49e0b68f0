/*
 * Read-only record filled by deserialisation; both getters return null when the field was absent
 * from the input.
 */
package com.syvero.taip.entity;

import java.util.List;

/**
 * 表声明中心返回的一个域名及其指令声明列表。
 */
public class DeclareListEntity {

    private String domain;
    private List<DeclareEntity> directive;

    public String getDomain() {
        return domain;
    }

    public List<DeclareEntity> getDirective() {
        return directive;
    }
}
