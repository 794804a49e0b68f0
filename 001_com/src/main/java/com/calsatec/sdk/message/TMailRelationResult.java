/*
 * Holds the data part of a relation-query response as a list of TmailRelation entries; the list is
 * null until setList is called or the deserializer fills it.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;
import java.util.List;

/**
 * 查询通讯录关系的结果（业务接口 data 部分：{"list":[...]}）。
 */
public class TMailRelationResult implements Serializable {

    private List<TmailRelation> list;

    public List<TmailRelation> getList() {
        return list;
    }

    public void setList(List<TmailRelation> list) {
        this.list = list;
    }
}
