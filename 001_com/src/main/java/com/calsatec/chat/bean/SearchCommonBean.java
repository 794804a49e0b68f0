/*
 * Immutable. getObject widens the stored Serializable to Object, so the receiver must cast it
 * according to objectType.
 */
package com.calsatec.chat.bean;

import java.io.Serializable;

/**
 * 搜索"查看更多"带到下一页的数据：objectType 为 1 时 object 是联系人列表（TmailDetail），
 * 为 2 时是群列表（SearchGroupInfoBean）。
 */
public class SearchCommonBean implements Serializable {

    private final int objectType;
    private final Serializable object;

    public SearchCommonBean(int objectType, Serializable object) {
        this.objectType = objectType;
        this.object = object;
    }

    public int getObjectType() {
        return objectType;
    }

    public Object getObject() {
        return object;
    }
}
