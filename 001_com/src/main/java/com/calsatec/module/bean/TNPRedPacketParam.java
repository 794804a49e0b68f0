/*
 * Serializable, write-only parameter bundle for the red-packet page; every field, including the
 * member count, is held as a String.
 */
package com.calsatec.module.bean;

import java.io.Serializable;

/**
 * 发红包页面的参数：红包类型（"1" 单聊、"2" 群聊）、人数、发送方与接收方。
 */
public class TNPRedPacketParam implements Serializable {

    private String packetType;
    /**
     * Kept as a String, so callers pass the count as text.
     */
    private String memberNum;
    private String fromId;
    private String toId;

    public void setPacketType(String packetType) {
        this.packetType = packetType;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }
}
