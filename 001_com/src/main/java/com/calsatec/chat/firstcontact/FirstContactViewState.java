/*
 * Runs two actions for a first-contact screen and reports each result through an ActionPromise
 * under a string key. The init action collects the cards of every local temail account and the
 * domain list into a LightBundle. The send action reads a chosen card, a receiver address and text
 * from the bundle. A receiver starting with "g." becomes a join request for that group after its
 * group type is checked. Any other receiver gets the card and a new contact record when it is not
 * yet a contact, then the text if it is not blank.
 */
package com.calsatec.chat.firstcontact;

import android.text.TextUtils;
import android.util.Pair;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.TmailModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpTemail;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class FirstContactViewState extends AbstractViewState {

    /**
     * Always resolves, even with no accounts or domains, so the caller must accept an empty card
     * list and a missing domain list.
     */
    @Action("FirstContactActioninit_data_first_contact")
    public void initData(LightBundle lightBundle, ActionPromise actionPromise) {
        if (lightBundle == null) {
            lightBundle = new LightBundle();
        }
        // A new manager is built per call; accounts whose card lookup yields null or nothing add
        // no cards.
        TmailInitManager tmailInitManager = new TmailInitManager();
        List<String> myTmails = tmailInitManager.getTemails();
        List<CdtpCard> cdtpCards = new ArrayList<>();//我的名片列表
        if (myTmails != null && myTmails.size() > 0) {
            for (String myTmail : myTmails) {
                List<CdtpCard> cardList = getCardList(myTmail);
                if (cardList != null && cardList.size() > 0) {
                    cdtpCards.addAll(cardList);
                }
            }
        }

        // The domain list is stored only when non-empty, while the card list is always stored,
        // possibly empty.
        List<CdtpDomain> callers = ContactManager.getInstance().getAllDominlist();//域名列表
        if (callers != null && callers.size() > 0) {
            lightBundle.putValue("key_domain_list", callers);
        }
        lightBundle.putValue("key_cdtp_cards", cdtpCards);

        actionPromise.resolve("FirstContactActioninit_data_first_contact", lightBundle);
    }

    /**
     * Returns null for a blank address so the caller skips it without a lookup.
     */
    private List<CdtpCard> getCardList(String temailAdd) {
        if (TextUtils.isEmpty(temailAdd)) {
            return null;
        }
        return ContactManager.getInstance().getMyCardsOfTmail(temailAdd);
    }

    /**
     * A null bundle is rejected at once with code -1 and an empty message, because the card,
     * receiver and text all come from it.
     */
    @Action("FirstContactActionaction_send_tmail_first_contact")
    public void sendTmailMessage(LightBundle lightBundle, ActionPromise actionPromise) {
        if (lightBundle == null) {
            actionPromise.reject("FirstContactActionaction_send_tmail_first_contact", -1, "");
            return;
        }
        CdtpCard cdtpCard = (CdtpCard) lightBundle.getValue("key_select_cdtp");
        String receiveTmail = (String) lightBundle.getValue("key_receive_tmail");
        String content = (String) lightBundle.getValue("key_send_content");

        // The group path needs a card; with a null card the code falls through to the plain send,
        // which then fails because it also needs a card.
        if (cdtpCard != null && isGroupTemail(cdtpCard.getTemail(), receiveTmail)) { //申请入群
            TNPGroupChat groupChat = GroupChatManager.getInstance().getGroupInfoFromServer(cdtpCard.getTemail(), receiveTmail);
            // Group outcomes are settled under the apply-group key, except the invalid-account
            // rejection, which uses the send key.
            if (groupChat == null) {
                actionPromise.reject("FirstContactActionaction_apply_group", -6, "无法查到该群信息");
            } else if (groupChat.getGroupType() == 0) {
                actionPromise.reject("FirstContactActionaction_apply_group", -4,
                        "该群无法主动加入，只可通过邀请进群");
            } else if (groupChat.getGroupType() == 2) {
                actionPromise.reject("FirstContactActionaction_apply_group", -5,
                        "该群仅支持群主邀请进群");
            } else {
                CdtpTemail cdtpTemail = ContactManager.getInstance().getTemailDetail(cdtpCard.getTemail());
                if (cdtpTemail != null) {
                    // A user already in the group resolves as success without sending a new
                    // request.
                    if (GroupChatManager.getInstance().isMyJoinedGroup(cdtpCard.getTemail(), receiveTmail)) {
                        //已经在群里
                        actionPromise.resolve("FirstContactActionaction_apply_group", lightBundle);
                    } else {
                        String pubkey = cdtpTemail.getPubKey();
                        CdtpError cdtpError = GroupChatManager.getInstance().applyToJoinGroup(
                                cdtpCard.getTemail(),
                                receiveTmail,
                                pubkey,
                                cdtpCard.getName(),
                                cdtpCard.getAvatar(),
                                cdtpCard.getContent());
                        // A null error object counts as failure, just like a non-zero error code.
                        if (cdtpError != null && cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                            actionPromise.resolve("FirstContactActionaction_apply_group", lightBundle);
                        } else {
                            actionPromise.reject("FirstContactActionaction_apply_group", -3,
                                    "加入群失败");
                        }
                    }
                } else {
                    // Code -2: the sender's temail detail could not be found, so no public key is
                    // available for the request.
                    actionPromise.reject("FirstContactActionaction_send_tmail_first_contact",
                            -2,
                            "入群申请账号无效");
                }
            }
        } else {
            // Any failure in the helper is reported as code -1.
            if (innerSendTmailMessage(receiveTmail, cdtpCard, content)) {
                actionPromise.resolve("FirstContactActionaction_send_tmail_first_contact", lightBundle);
            } else {
                actionPromise.reject("FirstContactActionaction_send_tmail_first_contact",
                        -1,
                        "发送邮件失败");
            }
        }
    }

    /**
     * A receiver counts as a group only when both addresses are non-empty and it starts with "g.",
     * e.g. "g.team" does and "team" does not.
     */
    private boolean isGroupTemail(String myTemail, String talkerTmail) {
        if (TextUtils.isEmpty(myTemail) || TextUtils.isEmpty(talkerTmail)) {
            return false;
        }
        return talkerTmail.startsWith("g.");
    }

    private boolean innerSendTmailMessage(String receiveTmailAdd,
                                          CdtpCard cdtpCard,
                                          String content) {
        // A null or blank first element means the receiver could not be resolved, so nothing is
        // sent.
        Pair<String, String> temailPair = getTemailPair(receiveTmailAdd);
        if (temailPair == null
                || TextUtils.isEmpty(temailPair.first) || cdtpCard == null) {
            return false;
        }
        MessageSender messageSender = new MessageSender();
        messageSender.setSendInfo(0, cdtpCard.getTemail(), temailPair.first);
        // The card and the contact record are sent only for a first contact; an existing contact
        // skips straight to the text.
        if (!isContact(receiveTmailAdd, cdtpCard.getTemail())) {
            messageSender.sendCard(cdtpCard);
            createContact(cdtpCard.getTemail(), temailPair.first, cdtpCard);
        }
        // Text made only of whitespace, e.g. "   ", is not sent.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            messageSender.sendText(content);
        }
        // True means the sends were issued; no result from the sender is checked.
        return true;
    }

    /**
     * Besides a non-null result, both addresses on the returned contact must equal the ones asked
     * for.
     */
    private boolean isContact(String receiveTmailAdd, String mytmail) {
        CdtpContact cdtpContact = ContactManager.getInstance().getContact(receiveTmailAdd, mytmail);
        if (cdtpContact != null
                && TextUtils.equals(cdtpContact.getMyTemail(), mytmail)
                && TextUtils.equals(cdtpContact.getTemail(), receiveTmailAdd)) {
            return true;
        }
        return false;
    }

    /**
     * An email address is used as is with an empty second element; anything else is looked up as a
     * temail.
     */
    private Pair<String, String> getTemailPair(String receiveTmailAdd) {
        Pair<String, String> pair;
        if (ChatUtils.getInstance().isEmailAddress(receiveTmailAdd)) {
            pair = new Pair<>(receiveTmailAdd, "");
        } else {
            String tmailAdd = null;
            String pubKey = null;
            CdtpTemail cdtpTemail = ContactManager.getInstance().getTemailDetail(receiveTmailAdd);
            // The local record is tried first; the server is asked only when it is missing or has
            // a blank address.
            if (cdtpTemail == null
                    || TextUtils.isEmpty(cdtpTemail.getTemail())) {
                cdtpTemail = ContactManager.getInstance().getTemailDetailFromServer(receiveTmailAdd);
            }
            if (cdtpTemail != null
                    && !TextUtils.isEmpty(cdtpTemail.getTemail())) {
                tmailAdd = cdtpTemail.getTemail();
            }
            if (cdtpTemail != null
                    && !TextUtils.isEmpty(cdtpTemail.getPubKey())) {
                pubKey = cdtpTemail.getPubKey();
            }
            // Both elements stay null when neither lookup yields them, which the caller reads as
            // unresolved.
            pair = new Pair<>(tmailAdd, pubKey);
        }
        return pair;
    }

    /**
     * Blank addresses end the call early; the request is subscribed without waiting, so the send
     * path returns before it finishes.
     */
    private void createContact(String myTemailAdd, String targetTemailAdd, CdtpCard myCardInfo) {
        if (TextUtils.isEmpty(myTemailAdd) || TextUtils.isEmpty(targetTemailAdd)) {
            return;
        }
        TmailModel.getInstance().createContact(myTemailAdd, targetTemailAdd,
                myCardInfo, null)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });

    }
}
