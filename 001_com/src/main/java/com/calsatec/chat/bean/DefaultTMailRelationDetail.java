/*
 * Implements ITmailRelationDetail by holding an active and a passive TmailDetail, a tag, a card id
 * and a contact. Every value is set through a setter and returned unchanged.
 */
package com.calsatec.chat.bean;

import com.calsatec.chat.interfaces.ITmailRelationDetail;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.TmailDetail;

public class DefaultTMailRelationDetail implements ITmailRelationDetail {

    private TmailDetail activiteTmail;
    private TmailDetail passiveTmail;
    private String tag;
    private long cardId;
    private CdtpContact contact;

    /**
     * The setter keeps the spelling "Activite", but it fills the same field that getActiveTmail
     * returns.
     */
    public void setActiviteTmail(TmailDetail activiteTmail) {
        this.activiteTmail = activiteTmail;
    }

    public void setPassiveTmail(TmailDetail passiveTmail) {
        this.passiveTmail = passiveTmail;
    }

    @Override
    public TmailDetail getActiveTmail() {
        return activiteTmail;
    }

    @Override
    public TmailDetail getPassiveTmail() {
        return passiveTmail;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public long getCardId() {
        return cardId;
    }

    /**
     * Returns the same field as getActiveTmail.
     */
    public TmailDetail getActiviteTmail() {
        return activiteTmail;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    @Override
    public CdtpContact getContact() {
        return contact;
    }

    public void setContact(CdtpContact contact) {
        this.contact = contact;
    }
}
