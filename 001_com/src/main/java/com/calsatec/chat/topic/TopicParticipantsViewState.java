/*
 * Builds the participant list for a topic session when get_participants_action is dispatched. It
 * reads the session id and context from the bundle and fetches the participants from the native
 * topic manager. It then adds one type-2 entry for the sender, then one for each receiver, then
 * one for each cc, in that order. The list and its size are written back into the same bundle and
 * resolved. Missing input or a null fetch result rejects with code -1 and an empty description.
 */
package com.calsatec.chat.topic;

import android.content.Context;
import android.text.TextUtils;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpTopicParticipants;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

public class TopicParticipantsViewState extends AbstractViewState {

    @Action("get_participants_action")
    public void getParticipants(LightBundle bundle, ActionPromise promise) {
        String sessionId = (String) bundle.getValue("a_session_id");
        Context context = (Context) bundle.getValue("a_context");
        // Both a non-empty session id and a context are needed; if either is missing it rejects
        // before calling the native layer.
        if (!TextUtils.isEmpty(sessionId) && context != null) {
            CdtpTopicParticipants topicParticipants = NativeApiServices.TopicManager.jGetTopicParticipants(sessionId);
            if (topicParticipants == null) {
                promise.reject("get_participants_action", -1, "");
            } else {
                List<ParticipantsBean> data = new ArrayList<>();
                CdtpContact contact = topicParticipants.getContact();
                if (contact != null) {
                    // If the sender's address is one of the local accounts, its avatar, title,
                    // card content and name are replaced from that account's default card. The
                    // address is also recorded as the user's own.
                    List<String> list = new TmailInitManager().getTemails();
                    if (list.contains(contact.getTemail())) {
                        CdtpCard cdtpCard = ContactManager.getInstance().getDefaultCard(contact.getTemail());
                        if (cdtpCard != null) {
                            contact.setAvartar(cdtpCard.getAvatar());
                            contact.setTitle(cdtpCard.getTitle());
                            contact.setCardContent(cdtpCard.getContent());
                            contact.setName(cdtpCard.getName());
                            contact.setMyTemail(contact.getTemail());
                        }
                    }
                    // Every contact entry built here uses type 2, and the sender, when present, is
                    // always first.
                    ParticipantsBean sendParticipants = new ParticipantsBean(2);
                    sendParticipants.setContact(contact);
                    data.add(sendParticipants);
                }
                // Null or empty receiver and cc lists add nothing, so a topic with only a sender
                // yields one entry.
                List<CdtpContact> contacts = topicParticipants.getReceivers();
                if (contacts != null && !contacts.isEmpty()) {
                    for (CdtpContact receiver : contacts) {
                        ParticipantsBean receiverParticipants = new ParticipantsBean(2);
                        receiverParticipants.setContact(receiver);
                        data.add(receiverParticipants);
                    }
                }
                List<CdtpContact> copyContacts = topicParticipants.getCcs();
                if (copyContacts != null && !copyContacts.isEmpty()) {
                    for (CdtpContact receiver : copyContacts) {
                        ParticipantsBean receiverParticipants = new ParticipantsBean(2);
                        receiverParticipants.setContact(receiver);
                        data.add(receiverParticipants);
                    }
                }
                bundle.putValue("s_participants", data);
                // The count is the total number of entries. Example: a sender, two receivers and
                // one cc give 4.
                bundle.putValue("s_participants_count", data.size());
                promise.resolve("get_participants_action", bundle);
            }
        } else {
            promise.reject("get_participants_action", -1, "");
        }
    }
}
