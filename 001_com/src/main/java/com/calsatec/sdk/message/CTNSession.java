/*
 * Describes one conversation row as a mutable Serializable bean. It holds identity (the session id
 * and both addresses), display fields, counters and times, boolean state flags, and, for group and
 * topic sessions, the group info, the topic's root message and the participant list. No accessor
 * validates or derives anything, so values such as unreadCount and lastTime are only what the
 * caller or a deserializer stored. Serializing a session also serializes the attached objects, so
 * any groupChatInfo or participant list that is set must itself be serializable, or writing the
 * session fails.
 */
package com.calsatec.sdk.message;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.sdk.entitys.CdtpContact;

import java.io.Serializable;
import java.util.List;

/**
 * 一个会话：本端 myTmail 与对端 talkerTmail 之间（群聊时对端为群，话题时带话题消息与参与者）。
 * type 为会话类型（0 单聊、1 群聊、2 话题、50 群通知、51 小助手、103 应用号、2001/2002 消息聚合）；
 * unreadCount 未读数，lastTime 最后消息时间，lastMsg 最后一条消息的摘要；置顶、归档、免打扰、陌生人、
 * VIP、关系确认中等状态由服务端维护。可放入 Bundle（Serializable）。
 */
public class CTNSession implements Serializable {

    private String sessionId;
    private String myTmail;
    private String talkerTmail;
    private int type;
    private String title;
    private String avatarId;
    /**
     * A plain count set from outside; it is not recomputed from messages here.
     */
    private int unreadCount;
    private long lastTime;
    private String lastMsg;
    private String draft;
    private boolean noDisturb;
    private boolean top;
    private boolean archived;
    private boolean stranger;
    private boolean vip;
    private boolean relationing;
    /**
     * Holds the group details for group sessions and stays null until set.
     */
    private TNPGroupChat groupChatInfo;
    private CTNMessage topicMessage;
    private List<CdtpContact> topicParticipantsList;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMyTmail() {
        return myTmail;
    }

    public void setMyTmail(String myTmail) {
        this.myTmail = myTmail;
    }

    public String getTalkerTmail() {
        return talkerTmail;
    }

    public void setTalkerTmail(String talkerTmail) {
        this.talkerTmail = talkerTmail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public void setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isStranger() {
        return stranger;
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }

    /**
     * Because the accessors are named isVIP and setVIP, bean introspection sees a property called
     * VIP rather than vip, while field-based tools use the field name vip.
     */
    public boolean isVIP() {
        return vip;
    }

    public void setVIP(boolean vip) {
        this.vip = vip;
    }

    /**
     * No setter exists, so the value comes only from field-level deserialization and is false
     * otherwise.
     */
    public boolean isRelationing() {
        return relationing;
    }

    public TNPGroupChat getGroupChatInfo() {
        return groupChatInfo;
    }

    public void setGroupChatInfo(TNPGroupChat groupChatInfo) {
        this.groupChatInfo = groupChatInfo;
    }

    public CTNMessage getTopicMessage() {
        return topicMessage;
    }

    public void setTopicMessage(CTNMessage topicMessage) {
        this.topicMessage = topicMessage;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits it changes this session's
     * participants.
     */
    public List<CdtpContact> getTopicParticipantsList() {
        return topicParticipantsList;
    }

    public void setTopicParticipantsList(List<CdtpContact> topicParticipantsList) {
        this.topicParticipantsList = topicParticipantsList;
    }
}
