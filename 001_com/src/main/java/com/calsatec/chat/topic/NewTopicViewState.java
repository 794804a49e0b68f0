/*
 * Handles the new-topic screen's actions, each bound to an @Action key and answered through the
 * given ActionPromise by resolve or reject. The init action gathers the user's cards for every
 * address, with each address's default card placed first. The two send actions share one
 * validation chain: card present, network up, no "g."-prefixed address, uploads done, and
 * addresses well-formed. Recipients are then resolved through ContactManager, first locally and
 * then from the server. Topic sending splits recipients by whether they have both an address and a
 * public key. Tmail sending walks each distinct recipient and chooses plain mail or
 * card-plus-topic by whether a public key was found. Results go back as keys put into the same
 * payload.
 */
package com.calsatec.chat.topic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.email.t.message.R;
import com.syvero.tutils.NetworkUtils;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.TmailModel;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.message.CTNMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import rx.Subscriber;

public class NewTopicViewState extends AbstractViewState {

    @Action("new_topic_init_action")
    public void initData(LightBundle payload, ActionPromise promise) {
        // A null payload is replaced so the card list can still be returned to the caller.
        if (payload == null) {
            payload = new LightBundle();
        }
        TmailInitManager mInitManager = new TmailInitManager();
        List<String> temails = mInitManager.getTemails();
        List<CdtpCard> cdtpCards = new ArrayList<>();
        // Each address adds its own cards, with its default card moved first by getCardList.
        // Addresses with no cards add nothing, so the result can be empty but is never null.
        if (temails != null && temails.size() > 0) {
            for (String temail : temails) {
                List<CdtpCard> cards = getCardList(temail);
                if (cards != null) {
                    cdtpCards.addAll(cards);
                }
            }
        }
        payload.putValue("key_cdtp_cards", cdtpCards);
        promise.resolve("new_topic_init_action", payload);
    }


    @Action("send_topic_action")
    public void sendTopic(LightBundle payload, ActionPromise promise) {
        // All inputs are read from the payload under these keys. The context is used to build
        // every reject message, so the caller must supply it.
        Context context = payload.getValue("a_context");
        CdtpCard myCardInfo = payload.getValue("a_send_card");
        String subject = payload.getValue("a_subject");
        List<String> originReceivers = payload.getValue("a_receiver_list");
        List<String> originCcs = payload.getValue("a_ccs");
        List<TopicBody.TopicContentBody> contentBodies = payload.getValue("a_content_bodies");

        // check
        if (!checkMyCard(myCardInfo)) {
            promise.reject("send_topic_action", -1, context.getString(R.string.data_not_null));
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            promise.reject("send_topic_action", -1, context.getString(R.string.message_no_net_hint));
            return;
        }
        if (containGroupAddress(originReceivers)) {
            promise.reject("send_topic_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        if (containGroupAddress(originCcs)) {
            promise.reject("send_topic_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        // Blocks sending while any file, video or image body is still below 100 percent.
        if (!isUploadFinish(contentBodies)) {
            promise.reject("send_topic_action", -1, context.getString(R.string.topic_content_uploading_tip));
            return;
        }
        // checkTmail iterates the list, so receivers and ccs must be non-null here. An empty list
        // passes.
        if (!checkTmail(originReceivers)) {
            promise.reject("send_topic_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        if (!checkTmail(originCcs)) {
            promise.reject("send_topic_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }

        List<String> sendFails = new ArrayList<>();

        // Recipients with both a known address and a public key go to the send lists. The rest are
        // collected in sendFails and returned to the caller instead of failing the whole send.
        List<String> senderReceivers = new ArrayList<>();
        List<String> senderCcs = new ArrayList<>();
        for (String receiver : originReceivers) {
            if (isMsgSealTmail(receiver)) {
                senderReceivers.add(receiver);
            } else {
                sendFails.add(receiver);
            }
        }
        for (String cc : originCcs) {
            if (isMsgSealTmail(cc)) {
                senderCcs.add(cc);
            } else {
                sendFails.add(cc);
            }
        }
        // If no recipient is reachable there is nothing to send, so the action rejects rather than
        // resolving with an empty result.
        if ((senderReceivers.isEmpty() && senderCcs.isEmpty())) {
            promise.reject("send_topic_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        String mMyTmail = myCardInfo.getTemail();
        // Because && binds tighter than ||, this is true only when exactly one reachable recipient
        // exists in total, for example 1 receiver and 0 ccs, or 0 receivers and 1 cc. One receiver
        // plus one cc goes to the group branch.
        if (senderReceivers.size() == 1 && senderCcs.size() == 0 || senderReceivers.size() == 0 && senderCcs.size() == 1) {
            String talker = "";
            if (senderReceivers.size() == 1 && senderCcs.size() == 0) {
                talker = senderReceivers.get(0);
            } else if (senderReceivers.size() == 0 && senderCcs.size() == 1) {
                talker = senderCcs.get(0);
            }

            // The single recipient gets a one-to-one topic message. The resulting messages and the
            // talker address are handed back so the caller can open that conversation.
            MessageSender sender = new MessageSender();
            sender.setSendInfo(0, mMyTmail, talker);
            List<CTNMessage> msgList = sender.sendTopic(subject, myCardInfo.getName(), senderReceivers, senderCcs, contentBodies);

            payload.putValue("s_send_message_type", NewTopicHelper.PublishMessageType.SINGLE_TYPE);
            payload.putValue("s_messages", msgList);
            payload.putValue("s_talker_temail", talker);

            payload.putValue("s_fail_list", sendFails);

            promise.resolve("send_topic_action", payload);
        } else {
            // Two or more reachable recipients go through TopicSender, and its returned CdtpError
            // decides the outcome.
            TopicSender sender = new TopicSender();
            CdtpError error = sender.sendTopic(subject, mMyTmail, senderReceivers, senderCcs, contentBodies);
            // check Topic error
            if (error == null) {
                promise.reject("send_topic_action", -1, context.getString(R.string.topic_send_error));
            } else {
                // The duplicate-receiver and receiver-includes-self codes get their own messages.
                // Any other non-success code falls through to the generic error.
                if (error.getErrorCode() == CdtpError.ErrorBizCode.BIZ_ERROR_DUPLICATED_TOPIC_RECEIVER) {
                    promise.reject("send_topic_action", -1, context.getString(R.string.topic_send_duplicate_error));
                } else if (error.getErrorCode() == CdtpError.ErrorBizCode.BIZ_ERROR_TOPIC_RECEIVER_INCLUDE_MYSELF) {
                    promise.reject("send_topic_action", -1, context.getString(R.string.topic_send_contains_my_error));
                } else if (error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
                    promise.reject("send_topic_action", -1, context.getString(R.string.topic_send_error));
                } else {
                    payload.putValue("s_fail_list", sendFails);
                    payload.putValue("s_send_message_type", NewTopicHelper.PublishMessageType.MUTI_TYPE);
                    promise.resolve("send_topic_action", payload);
                }
            }
        }
    }

    @Action("send_tmail_action")
    public void sendTmail(LightBundle payload, ActionPromise promise) {
        Context context = payload.getValue("a_context");
        CdtpCard myCardInfo = payload.getValue("a_send_card");
        String subject = payload.getValue("a_subject");
        List<String> originReceivers = payload.getValue("a_receiver_list");
        List<String> originCcs = payload.getValue("a_ccs");
        List<TopicBody.TopicContentBody> contentBodies = payload.getValue("a_content_bodies");

        // Same validation chain and messages as sendTopic, but afterwards every listed address is
        // sent to, without the public-key split.
        if (!checkMyCard(myCardInfo)) {
            promise.reject("send_tmail_action", -1, context.getString(R.string.data_not_null));
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            promise.reject("send_tmail_action", -1, context.getString(R.string.message_no_net_hint));
            return;
        }
        if (containGroupAddress(originReceivers)) {
            promise.reject("send_tmail_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        if (containGroupAddress(originCcs)) {
            promise.reject("send_tmail_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }

        if (!isUploadFinish(contentBodies)) {
            promise.reject("send_tmail_action", -1, context.getString(R.string.topic_content_uploading_tip));
            return;
        }

        if (!checkTmail(originReceivers)) {
            promise.reject("send_tmail_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        if (!checkTmail(originCcs)) {
            promise.reject("send_tmail_action", -1, context.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }

        String mMyTmail = myCardInfo.getTemail();

        // Merging through a HashSet drops addresses that appear in both lists or twice in one, so
        // each is sent to once. The order of sendList then follows the set, not the input.
        Set<String> setList = new HashSet<>();
        setList.addAll(originReceivers);
        setList.addAll(originCcs);
        List<String> sessionIds = new ArrayList<>();

        List<String> sendList = new ArrayList<>(setList);
        for (String send : sendList) {
            Pair<String, String> tmailPair = getTemailPair(send);
            // A recipient with no resolvable address rejects the whole action. Recipients handled
            // earlier in the loop have already been sent to at that point.
            if (TextUtils.isEmpty(tmailPair.first)) {
                promise.reject("send_tmail_action", -1, context.getString(R.string.new_temail_not_exist));
                return;
            }

            // The contact counts as existing only when both its own address and its owner address
            // match exactly. Otherwise one is created before sending.
            CdtpContact contact = ContactManager.getInstance().getContact(tmailPair.first, mMyTmail);
            boolean notFriend = contact == null || !TextUtils.equals(contact.getMyTemail(), mMyTmail)
                    || !TextUtils.equals(contact.getTemail(), tmailPair.first);

            if (notFriend) {
                createContact(mMyTmail, tmailPair.first, myCardInfo);
            }

            MessageSender sender = new MessageSender();
            sender.setSendInfo(0, mMyTmail, tmailPair.first);
            // One session id per recipient, built from the sender and recipient addresses, is
            // returned so the caller can locate each conversation.
            sessionIds.add(ChatUtils.makeSession(mMyTmail, tmailPair.first));
            // An empty public key selects plain mail, including the "" that getTemailPair sets for
            // email addresses. Topic bodies are unwrapped to MessageBody and sent with the full
            // receiver and cc lists.
            if (TextUtils.isEmpty(tmailPair.second)) {
                List<MessageBody> bodies = new ArrayList<>();
                if (contentBodies != null && !contentBodies.isEmpty()) {
                    for (TopicBody.TopicContentBody body : contentBodies) {
                        bodies.add(body.getBody());
                    }
                }
                sender.sendMail(subject, myCardInfo.getName(), bodies, originReceivers, originCcs);
            } else {
                // Recipients with a public key first get the sender's card if they were not yet a
                // contact. They get a topic only when there is a subject or at least one body.
                if (notFriend) {
                    sender.sendCard(myCardInfo);
                }
                if (!TextUtils.isEmpty(subject) || (contentBodies != null && !contentBodies.isEmpty())) {
                    sender.sendTopic(subject, myCardInfo.getName(), originReceivers, originCcs, contentBodies);
                }
            }
        }
        // One distinct recipient is reported as a single conversation, with its address as talker.
        // More than one is reported as a multi send.
        if (sendList.size() == 1) {
            payload.putValue("s_send_message_type", NewTopicHelper.PublishMessageType.SINGLE_TYPE);
            payload.putValue("s_talker_temail", sendList.get(0));
        } else {
            payload.putValue("s_send_message_type", NewTopicHelper.PublishMessageType.MUTI_TYPE);
        }
        payload.putValue("s_send_sessions", sessionIds);
        promise.resolve("send_tmail_action", payload);
    }


    /**
     * Returns true as soon as any address starts with "g.". A null or empty list returns false.
     */
    private boolean containGroupAddress(List<String> receives) {
        if (receives != null && receives.size() > 0) {
            for (String temail : receives) {
                if (temail.indexOf("g.") == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null or empty content counts as finished. Body types other than the three checked are
     * ignored.
     */
    private boolean isUploadFinish(List<TopicBody.TopicContentBody> contentBodies) {
        if (contentBodies != null && !contentBodies.isEmpty()) {
            for (TopicBody.TopicContentBody content : contentBodies) {
                // 14: file
                if (content.getBodyType() == 14) {
                    CommonBody.FileBody fileBody = (CommonBody.FileBody) content.getBody();
                    if (fileBody.getProgress() < 100) {
                        return false;
                    }
                }
                // 10: video
                if (content.getBodyType() == 10) {
                    CommonBody.VideoBody videoBody = (CommonBody.VideoBody) content.getBody();
                    // Video progress is stored as a string in the download info. An empty or
                    // non-numeric value counts as not finished, so parseInt below only sees
                    // digits.
                    if (TextUtils.isEmpty(videoBody.getDownloadInfo()) || !TextUtils.isDigitsOnly(videoBody.getDownloadInfo())) {
                        return false;
                    }
                    int process = Integer.parseInt(videoBody.getDownloadInfo());
                    if (process < 100) {
                        return false;
                    }
                }
                // 3: image
                if (content.getBodyType() == 3) {
                    CommonBody.ImageBody imageBody = (CommonBody.ImageBody) content.getBody();
                    if (imageBody.getProgress() < 100) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 检验card
     */
    private boolean checkMyCard(CdtpCard myCardInfo) {
        if (myCardInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * 检验tmail
     */
    private boolean checkTmail(List<String> tamils) {
        //需增加校验
        boolean isVerifyTmail = true;
        // Stops at the first address that fails the pattern. An empty list stays valid.
        for (String receiverTmail : tamils) {
            if (!isMatchReceiver(receiverTmail)) {
                isVerifyTmail = false;
                break;
            }
        }
        return isVerifyTmail;
    }

    /**
     * 检验是否支持T-Mail
     */
    private boolean isMsgSealTmail(String cc) {
        // Checks the local record first and asks the server only when no usable address is cached.
        // A recipient counts as reachable only when both the address and the public key are
        // non-empty.
        CdtpTemail temail = ContactManager.getInstance().getTemailDetail(cc);
        if (temail == null || TextUtils.isEmpty(temail.getTemail())) {
            //需同步服务器
            temail = ContactManager.getInstance().getTemailDetailFromServer(cc);
        }
        String temailAdd = null;
        String pubKey = null;
        if (temail != null && !TextUtils.isEmpty(temail.getTemail())) {
            temailAdd = temail.getTemail();
        }
        if (temail != null && !TextUtils.isEmpty(temail.getPubKey())) {
            pubKey = temail.getPubKey();
        }

        if (!TextUtils.isEmpty(temailAdd) && !TextUtils.isEmpty(pubKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断邮箱是否合法
     */
    private boolean isMatchReceiver(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        } else {
            String legalTmailPattern = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,6}$";
            return Pattern.matches(legalTmailPattern, address);
        }
    }


    /**
     * Returns null for an empty address. Otherwise returns ContactManager's card list with the
     * default card moved to index 0.
     */
    private List<CdtpCard> getCardList(String mTmail) {
        if (TextUtils.isEmpty(mTmail)) {
            return null;
        }
        List<CdtpCard> cardList = ContactManager.getInstance().getMyCardsOfTmail(mTmail);
        if (cardList != null && !cardList.isEmpty()) {
            int defaultPos = 0;
            // If several cards are marked default, the last one past index 0 wins. For example [A,
            // B(default), C] becomes [B, A, C]. A default already at index 0 leaves the order
            // unchanged.
            for (int i = 0; i < cardList.size(); i++) {
                CdtpCard cdtpCard = cardList.get(i);
                if (cdtpCard != null) {
                    if (cdtpCard.isDefault() && i != 0) {
                        defaultPos = i;
                    }
                }
            }
            if (defaultPos != 0) {
                CdtpCard defaultCard = cardList.get(defaultPos);
                // Removing by int index and then inserting at 0 shifts the cards that were before
                // it down by one.
                cardList.remove(defaultPos);
                cardList.add(0, defaultCard);
            }
        }
        return cardList;
    }

    @Action("new_topic_send_temail_action")
    public void sendTmailMessage(LightBundle payload, ActionPromise promise) {
        if (payload == null) {
            promise.reject("FirstContactActionaction_send_tmail_first_contact", -1, "");
            return;
        }
        CdtpCard cdtpCard = (CdtpCard) payload.getValue("key_select_cdtp");
        String receiveTmail = (String) payload.getValue("key_receive_tmail");
        String sendContent = (String) payload.getValue("key_send_content");
        // Resolves right after the call with the payload unchanged. innerSendTmailMessage returns
        // silently when the address or card is missing, so the caller is not told about that case.
        innerSendTmailMessage(receiveTmail, cdtpCard, sendContent);
        promise.resolve("new_topic_send_temail_action", payload);
    }

    /**
     * 发送标准消息
     */
    private void innerSendTmailMessage(String receiveTmail, CdtpCard cdtpCard, String sendContent) {
        // Sends from the card's own address. A non-empty public key marks a receiver that gets the
        // card and a contact entry before any text.
        Pair<String, String> tmailPair = getTemailPair(receiveTmail);
        if (tmailPair == null || TextUtils.isEmpty(tmailPair.first) || cdtpCard == null) {
            return;
        }
        MessageSender sender = new MessageSender();
        sender.setSendInfo(0, cdtpCard.getTemail(), tmailPair.first);

        // send card if it's MsgSeal receiver
        if (!TextUtils.isEmpty(tmailPair.second)) {
            sender.sendCard(cdtpCard);
            createContact(cdtpCard.getTemail(), tmailPair.first, cdtpCard);
        }

        // Whitespace-only content is not sent, so a call with only a card still sends the card.
        if (!TextUtils.isEmpty(sendContent) && !TextUtils.isEmpty(sendContent.trim())) {
            sender.sendText(sendContent);
        }
    }

    /**
     * Email addresses are returned as (address, "") without any lookup. Other addresses use the
     * local record and then the server, and either part stays null when it is not found. The empty
     * key is what makes sendTmail send plain mail.
     */
    private Pair<String, String> getTemailPair(String receiveTmail) {
        String temailAdd = null;
        String pubKey = null;
        if (ChatUtils.getInstance().isEmailAddress(receiveTmail)) {
            temailAdd = receiveTmail;
            pubKey = "";
        } else {
            CdtpTemail temail = ContactManager.getInstance().getTemailDetail(receiveTmail);
            if (temail == null || TextUtils.isEmpty(temail.getTemail())) {
                //需同步服务器
                temail = ContactManager.getInstance().getTemailDetailFromServer(receiveTmail);
            }

            if (temail != null && !TextUtils.isEmpty(temail.getTemail())) {
                temailAdd = temail.getTemail();
            }
            if (temail != null && !TextUtils.isEmpty(temail.getPubKey())) {
                pubKey = temail.getPubKey();
            }
        }
        return new Pair<>(temailAdd, pubKey);

    }

    private void createContact(String mMyTmail, String receive, CdtpCard myCardInfo) {
        // Returns without creating anything when either address is empty or a matching contact
        // already exists, so repeated calls for the same pair do nothing.
        if (TextUtils.isEmpty(mMyTmail) || TextUtils.isEmpty(receive)) return;
        CdtpContact contact = ContactManager.getInstance().getContact(receive, mMyTmail);
        if (contact != null && TextUtils.equals(contact.getMyTemail(), mMyTmail)
                && TextUtils.equals(contact.getTemail(), receive)) {
            return;
        }
        // Creation runs asynchronously and its result and errors are ignored. Callers keep sending
        // without waiting for it.
        TmailModel.getInstance().createContact(mMyTmail, receive, myCardInfo, null).subscribe(new Subscriber<String>() {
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
