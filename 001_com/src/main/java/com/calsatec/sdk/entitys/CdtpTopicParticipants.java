/*
 * Groups a topic's participants into one Serializable holder with read-only accessors, filled by
 * the three-argument constructor or by Gson through the empty one. The lists are stored as the
 * same objects that were passed in, so later changes to the caller's lists show through the
 * getters.
 */
package com.calsatec.sdk.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 话题的参与者：发起人（contact）、收件人（receivers）与抄送人（ccs）。
 */
public class CdtpTopicParticipants implements Serializable {

    private CdtpContact contact;
    private List<CdtpContact> receivers;
    private List<CdtpContact> ccs;

    public CdtpTopicParticipants() {
    }

    public CdtpTopicParticipants(CdtpContact contact, List<CdtpContact> receivers, List<CdtpContact> ccs) {
        this.contact = contact;
        this.receivers = receivers;
        this.ccs = ccs;
    }

    public CdtpContact getContact() {
        return contact;
    }

    public List<CdtpContact> getReceivers() {
        return receivers;
    }

    public List<CdtpContact> getCcs() {
        return ccs;
    }
}
