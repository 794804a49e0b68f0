/*
 * Getter-only wrapper; the list is null unless deserialization fills the field.
 */
package com.calsatec.chat.bean;

import java.util.List;

/**
 * 群服务接口返回的群列表（JSON 字段 groupChatList）。
 */
public class TNPGroupChatList {

    private List<TNPGroupChat> groupChatList;

    public List<TNPGroupChat> getGroupChatList() {
        return groupChatList;
    }
}
