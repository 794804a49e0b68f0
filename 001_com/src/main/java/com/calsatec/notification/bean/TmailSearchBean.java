/*
 * Tagged record for a mixed search-result list. searchType is fixed at construction and says which
 * of the session, contact or message fields applies, and the first flag marks the row that carries
 * a group header. Title, my and talker temail, and avatar are display values set by the caller.
 * setMessage is the only setter that derives data: it keeps the raw message and its TNMessage
 * wrapper together.
 */
package com.calsatec.notification.bean;

import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TNMessage;

/**
 * 一条搜索结果。searchType 定出它是哪一种：1001 消息、1002 会话、1004 联系人（名片）；
 * first 为 true 时它是本组的第一条（列表在它上面显示组标题）。
 */
public class TmailSearchBean {

    public static final int TYPE_MESSAGE = 1001;
    public static final int TYPE_SESSION = 1002;
    public static final int TYPE_CONTACT = 1004;

    /**
     * There is no setter, so a bean keeps its type for its whole life.
     */
    private int searchType;
    private boolean first;
    private CTNSession session;
    private CdtpContact contact;
    private TNMessage message;
    private CTNMessage cMesssage;
    private String title;
    private String myTemail;
    private String talkerTemail;
    private String avatar;

    public TmailSearchBean(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchType() {
        return searchType;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public CTNSession getSession() {
        return session;
    }

    public void setSession(CTNSession session) {
        this.session = session;
    }

    public CdtpContact getContact() {
        return contact;
    }

    public void setContact(CdtpContact contact) {
        this.contact = contact;
    }

    public TNMessage getMessage() {
        return message;
    }

    /**
     * 搜到的消息：原消息（getcMesssage）与以它为底的 TNMessage（getMessage）。
     */
    public void setMessage(CTNMessage message) {
        // Both message fields are written only here and always together, so the two getters never
        // disagree. Passing null clears both.
        this.cMesssage = message;
        // Each call builds a fresh TNMessage from the given CTNMessage.
        this.message = message == null ? null : new TNMessage.Builder(message).build();
    }

    public CTNMessage getcMesssage() {
        return cMesssage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMyTemail() {
        return myTemail;
    }

    public void setMyTemail(String myTemail) {
        this.myTemail = myTemail;
    }

    public String getTalkerTemail() {
        return talkerTemail;
    }

    public void setTalkerTemail(String talkerTemail) {
        this.talkerTemail = talkerTemail;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
