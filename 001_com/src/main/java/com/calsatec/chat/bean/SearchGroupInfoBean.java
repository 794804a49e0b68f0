/*
 * Immutable pair set once in the constructor. The group may be null, which
 * ChatChooseSendSearchAdapter handles by binding empty texts.
 */
package com.calsatec.chat.bean;

import java.io.Serializable;

/**
 * 群搜索结果的一项：群与它的类型（TNPGroupChat 的 GROUP_TYPE_*），列表按类型排序。
 */
public class SearchGroupInfoBean implements Serializable {

    private final TNPGroupChat groupChat;
    private final int type;

    public SearchGroupInfoBean(TNPGroupChat groupChat, int type) {
        this.groupChat = groupChat;
        this.type = type;
    }

    public TNPGroupChat getGroupChat() {
        return groupChat;
    }

    public int getType() {
        return type;
    }
}
