/*
 * Mutable holder filled through setters. Until they are called, cardId is 0 and title and avatar
 * are null. It is Serializable, so it fits into an Intent or Bundle.
 */
package com.calsatec.chat.bean;

import java.io.Serializable;

/**
 * 名片模块交来的一张名片：名片 id、标题与头像，用于推荐名片消息。
 */
public class TCardInfo implements Serializable {

    private long cardId;
    private String title;
    private String avatar;

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
