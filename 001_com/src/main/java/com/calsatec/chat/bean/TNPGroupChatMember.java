/*
 * Describes one member of a group chat, serializable and passable as a router parameter. Nickname
 * and head-image accessors are aliases over title, titlePinYin and avatarId. fromTmailDetail
 * builds a member from a contact record.
 */
package com.calsatec.chat.bean;

import com.solbeto.router.interfaces.IRouter;
import com.calsatec.sdk.message.TmailDetail;

import java.io.Serializable;

public class TNPGroupChatMember implements Serializable, IRouter {

    /**
     * These constants are the values of the type field. An unset type is 0, a plain member.
     */
    public static final int MEMBER_TYPE_GROUP_MEMBER = 0;//圈子群成员
    public static final int MEMBER_TYPE_GROUP_ADMIN = 1;//圈子群管理员

    private String groupTmail;
    private String memberTmail;
    private String memberVCard;
    private String title;
    private String titlePinYin;
    private String avatarId;
    private int status;
    private long timestamp;
    private long memberCardId;
    private int type;

    public String getGroupTmail() {
        return groupTmail;
    }

    public void setGroupTmail(String groupTmail) {
        this.groupTmail = groupTmail;
    }

    public String getMemberTmail() {
        return memberTmail;
    }

    public void setMemberTmail(String memberTmail) {
        this.memberTmail = memberTmail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlePinYin() {
        return titlePinYin;
    }

    public void setTitlePinYin(String titlePinYin) {
        this.titlePinYin = titlePinYin;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    /**
     * Alias of getTitle.
     */
    public String getNickname() {
        return title;
    }

    /**
     * Alias of setTitle.
     */
    public void setNickname(String title) {
        this.title = title;
    }

    /**
     * Alias of getTitlePinYin.
     */
    public String getNicknamePinYin() {
        return titlePinYin;
    }

    public void setNicknamePinYin(String titlePinYin) {
        this.titlePinYin = titlePinYin;
    }

    /**
     * Alias of getAvatarId.
     */
    public String getHeadImage() {
        return avatarId;
    }

    public void setHeadImage(String avatarId) {
        this.avatarId = avatarId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getMemberCardId() {
        return memberCardId;
    }

    public void setMemberCardId(long memberCardId) {
        this.memberCardId = memberCardId;
    }

    /**
     * Copies address, nickname, its spelling, avatar and card id. Group address, vCard, status,
     * timestamp and type keep their defaults, so type is 0. A null argument throws a
     * NullPointerException.
     */
    public static TNPGroupChatMember fromTmailDetail(TmailDetail tmailDetail) {
        TNPGroupChatMember groupMember = new TNPGroupChatMember();
        groupMember.setMemberTmail(tmailDetail.getTmail());
        groupMember.setNickname(tmailDetail.getNickname());
        groupMember.setNicknamePinYin(tmailDetail.getNicknamespell());
        groupMember.setAvatarId(tmailDetail.getAvatar());
        groupMember.setMemberCardId(tmailDetail.getCardId());
        return groupMember;
    }

    public String getMemberVCard() {
        return memberVCard;
    }

    public void setMemberVCard(String memberVCard) {
        this.memberVCard = memberVCard;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
