/*
 * Holds one row of a topic participant list: either a tip row with text or a contact row with a
 * CdtpContact. showType selects which, using the ParticipantsType values.
 */
package com.calsatec.chat.topic;

import com.calsatec.sdk.entitys.CdtpContact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 话题群参与者 bean
 *
 */

public class ParticipantsBean {

    private CdtpContact contact;
    private String text;
    private int showType = ParticipantsType.contact;


    /**
     * The constructor's value replaces the field's default of contact.
     */
    public ParticipantsBean(@ParticipantsType int participantsType) {
        this.showType = participantsType;
    }

    /**
     * With SOURCE retention the annotation exists only for compile-time checks of the allowed
     * values 1 and 2. It is not available at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParticipantsType {
        int tip = 1;
        int contact = 2;

    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CdtpContact getContact() {
        return contact;
    }

    public void setContact(CdtpContact contact) {
        this.contact = contact;
    }
}
