/*
 * Handles the two topic actions on the view-state side. initData gathers the user's cards for
 * every account address and the session's topic participants other than the first account address,
 * and resolves with both lists. sendTopic checks the card, network and receiver addresses, then
 * keeps only receivers that have both an address and a public key on record. It sends a single
 * chat when exactly one receiver remains, or builds and sends a multi-party topic otherwise. It
 * resolves with the messages, failed addresses and send type, and every failure rejects with code
 * -1 and a localised message.
 */
package com.calsatec.chat.topic.topic;

import android.content.Context;
import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.tutils.NetworkUtils;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.topic.TopicSender;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class TopicSenderViewState extends AbstractViewState {

    @Action(TopicSenderAction.NEW_TOPIC_INIT_ACTION)
    public void initData(LightBundle bundle, ActionPromise promise) {
        // A fresh bundle lets results still be written and resolved when none was passed.
        if (bundle == null) {
            bundle = new LightBundle();
        }
        //--------------------------------职责------------------------------------------------//
        TmailInitManager tmailInitManager = new TmailInitManager();
        List<String> temails = tmailInitManager.getTemails();
        List<CdtpCard> cdtpCards = new ArrayList<>();
        // The first account address is treated as the user's own and left out of participants;
        // with no addresses it stays null, and TextUtils.equals then excludes only null addresses.
        String firstTemail = null;
        if (temails != null && temails.size() > 0) {
            firstTemail = temails.get(0);
            for (String item : temails) {
                // Cards are appended in address order, each address's cards with its default card
                // first (see getCardList).
                List<CdtpCard> list = getCardList(item);
                if (list != null) {
                    cdtpCards.addAll(list);
                }
            }
        }
        //---------------------------------话题参与人-----------------------------------------//
        List<TmailDetail> list = new ArrayList<>();
        CTNSession session = (CTNSession) bundle.getValue(TopicSenderAction.Keys.A_SESSION);
        if (session != null) {
            List<CdtpContact> partners = session.getTopicParticipantsList();
            if (partners != null) {
                for (CdtpContact item : partners) {
                    // Null entries and the user's own address are skipped; participants [a, me, b]
                    // with firstTemail me give [a, b].
                    if (item != null && !TextUtils.equals(item.getTemail(), firstTemail)) {
                        TmailDetail temail = new TmailDetail();
                        temail.setAvatar(item.getAvartar());
                        temail.setTmail(item.getTemail());
                        temail.setNickname(item.getTitle());
                        list.add(temail);
                    }
                }
            }
        }
        // Results go into the incoming bundle, so the resolved bundle still holds the session
        // under A_SESSION.
        bundle.putValue(TopicSenderAction.Keys.S_TEMAIL_LIST, list);
        bundle.putValue(TopicSenderAction.Keys.KEY_CDTP_CARDS, cdtpCards);
        //-------------------------------------------------------------------------------//
        promise.resolve(TopicSenderAction.NEW_TOPIC_INIT_ACTION, bundle);
    }

    @Action(TopicSenderAction.SEND_TOPIC_ACTION)
    public void sendTopic(LightBundle bundle, ActionPromise promise) {
        Context mContext = (Context) bundle.getValue(TopicSenderAction.Keys.A_CONTEXT);
        CdtpCard myCardInfo = (CdtpCard) bundle.getValue(TopicSenderAction.Keys.A_SEND_CARD);
        String subject = (String) bundle.getValue(TopicSenderAction.Keys.A_SUBJECT);
        List<String> originReceivers = (List<String>) bundle.getValue(TopicSenderAction.Keys.A_RECEIVERS);
        List<TopicBody.TopicContentBody> contentBodies = (List<TopicBody.TopicContentBody>) bundle.getValue(TopicSenderAction.Keys.A_CONTENT_BODIES);

        //------------------------------check params---------------------------------------//
        if (!checkMyCard(myCardInfo)) {
            promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.data_not_null));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.message_no_net_hint));
            return;
        }
        if (containGroupAddress(originReceivers)) {
            promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        // checkTmail also fails a null receiver list, which is why the loop below needs no null
        // check on originReceivers.
        if (!checkTmail(originReceivers)) {
            promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        //---------------------------------------------------------------------------//
        boolean sendTopic;
        List<String> sendFails = new ArrayList<>();
        List<String> senderReceivers = new ArrayList<>();
        List<String> senderCcs = new ArrayList<>();
        // Each receiver needs a local lookup and possibly a server lookup; unverified ones go to
        // sendFails instead of aborting the whole send.
        for (String item : originReceivers) {
            sendTopic = isMsgSealTmail(item);//判断是否认证邮箱
            if (sendTopic) {
                senderReceivers.add(item);
            } else {
                sendFails.add(item);
            }
        }

        // Rejects only when no receiver was verified; receivers [a, b] with only b verified
        // continue with [b] and sendFails [a], while an empty receiver list passes checkTmail and
        // is rejected here.
        if (senderReceivers.isEmpty() && senderCcs.isEmpty()) {
            promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.receiver_cc_tmail_is_visible));
            return;
        }
        //-----------------1.发单聊------------------//
        String mMyTmail = myCardInfo.getTemail();

        // Exactly one verified receiver goes out as a single chat; continuing the example, [b] is
        // sent with talker b, while two or more take the topic branch.
        if ((senderReceivers.size() == 1 && senderCcs.size() == 0) || (senderReceivers.size() == 0 && senderCcs.size() == 1)) {

            String talker = "";
            if (senderReceivers.size() == 1 && senderCcs.size() == 0) {
                talker = senderReceivers.get(0);
            } else if (senderReceivers.size() == 0 && senderCcs.size() == 1) {
                talker = senderCcs.get(0);
            } else {
                talker = "";
            }
            MessageSender sender = new MessageSender();
            sender.setSendInfo(0, mMyTmail, talker);

            List<CTNMessage> msgList = sender.sendTopic(subject, myCardInfo.getName(),
                    senderReceivers, senderCcs, contentBodies);
            // Consumers must branch on S_SEND_MESSAGE_TYPE: here S_MESSAGES holds a List of
            // CTNMessage, whereas the topic branch stores one CTNMessage under the same key.
            bundle.putValue(TopicSenderAction.Keys.S_SEND_MESSAGE_TYPE, NewTopicHelper.PublishMessageType.SINGLE_TYPE);
            bundle.putValue(TopicSenderAction.Keys.S_MESSAGES, msgList);
            bundle.putValue(TopicSenderAction.Keys.S_TALKER_TEMAIL, talker);
            bundle.putValue(TopicSenderAction.Keys.S_FAIL_LIST, sendFails);
            promise.resolve(TopicSenderAction.SEND_TOPIC_ACTION, bundle);
            return;
            //-----------------2.发话题------------------//
        } else {
            TopicSender sender = new TopicSender();

            CTNMessage message = sender.buildTopicMessage(subject, mMyTmail,
                    senderReceivers, senderCcs, contentBodies);

            CdtpError error = sender.sendTopic(null, message, senderReceivers, senderCcs);

            // A null result counts as failure, the duplicate-receiver and includes-myself codes
            // get their own messages, and any other code than ERROR_NO_ERROR is a generic send
            // error.
            if (error == null) {
                promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.topic_send_error));
                return;
            } else if (error.getErrorCode() == CdtpError.ErrorBizCode.BIZ_ERROR_DUPLICATED_TOPIC_RECEIVER) {
                promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.topic_partners_duplicate_error));
                return;
            } else if (error.getErrorCode() == CdtpError.ErrorBizCode.BIZ_ERROR_TOPIC_RECEIVER_INCLUDE_MYSELF) {
                promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.topic_partners_contains_my_error));
                return;
            } else if (error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
                promise.reject(TopicSenderAction.SEND_TOPIC_ACTION, -1, mContext.getString(R.string.topic_send_error));
                return;
            }

            bundle.putValue(TopicSenderAction.Keys.S_FAIL_LIST, sendFails);
            bundle.putValue(TopicSenderAction.Keys.S_MESSAGES, message);
            bundle.putValue(TopicSenderAction.Keys.S_SEND_MESSAGE_TYPE, NewTopicHelper.PublishMessageType.MUTI_TYPE);
            // The session id is derived from the sent message's sender and id and returned
            // alongside the message.
            String sessionId = ChatUtils.makeSession(message.getFrom(), message.getMsgId());
            bundle.putValue(TopicSenderAction.Keys.S_SESSION_ID, sessionId);
            promise.resolve(TopicSenderAction.SEND_TOPIC_ACTION, bundle);
        }
    }

    /**
     * 匹配组地址(g. 开头的叫组地址）--true 包含组地址 false 不包含组地址
     */
    private boolean containGroupAddress(List<String> receives) {
        // A null or empty list counts as containing no group address.
        if (receives != null && receives.size() > 0) {
            Iterator<String> iterator = receives.iterator();
            while (iterator.hasNext()) {
                String tmail = iterator.next();
                if (tmail.indexOf("g.") == 0) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 检查Card
     */
    private boolean checkMyCard(CdtpCard card) {
        return card != null;
    }

    private boolean checkTmail(List<String> tamils) {
        // A null list fails; an empty list passes because the loop never runs, and sendTopic
        // rejects it later when no receiver is verified.
        if (tamils != null) {
            for (String item : tamils) {
                if (!isMatchReceiver(item)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 判断TMail是否是认证邮箱，是否可以发送
     *
     * @param tmail --- 接收者Mail
     */
    private boolean isMsgSealTmail(String tmail) {
        String temailAdd = null;
        String pubKey = null;
        // The local cache is tried first; the server is queried only when the local record is
        // missing or has an empty address.
        CdtpTemail cdtpTemail = ContactManager.getInstance().getTemailDetail(tmail);
        if (cdtpTemail == null || TextUtils.isEmpty(cdtpTemail.getTemail())) {
            //本地查询不到，则调用接口查询
            cdtpTemail = ContactManager.getInstance().getTemailDetailFromServer(tmail);
        }

        if (cdtpTemail != null && !TextUtils.isEmpty(cdtpTemail.getTemail())) {
            temailAdd = cdtpTemail.getTemail();
        }
        if (cdtpTemail != null && !TextUtils.isEmpty(cdtpTemail.getPubKey())) {
            pubKey = cdtpTemail.getPubKey();
        }
        // A receiver counts as sendable only with both a non-empty address and a non-empty public
        // key; a record with an address but no key fails.
        return !TextUtils.isEmpty(temailAdd) && !TextUtils.isEmpty(pubKey);
    }

    private boolean isMatchReceiver(String tmail) {
        if (TextUtils.isEmpty(tmail)) {
            return false;
        }
        String legalTmailPattern = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,6}$";
        return Pattern.matches(legalTmailPattern, tmail);
    }

    /**
     * Returns the cards of one address with the default card moved to the front, reordering the
     * looked-up list in place; an empty address gives null, and a null or empty lookup result is
     * returned as is.
     */
    private List<CdtpCard> getCardList(String tmail) {
        List<CdtpCard> cardList = null;
        if (TextUtils.isEmpty(tmail)) {
            return null;
        }
        cardList = ContactManager.getInstance().getMyCardsOfTmail(tmail);
        if (cardList != null && !cardList.isEmpty()) {
            int defaultPos = 0;
            // Only defaults at index 1 or later are recorded and each overwrites the last, so the
            // last such default wins; a default already at index 0 leaves the order unchanged.
            for (int i = 0; i < cardList.size(); i++) {
                CdtpCard cdtpCard = cardList.get(i);
                if (cdtpCard != null && cdtpCard.isDefault()) {
                    if (i != 0) {
                        defaultPos = i;
                    }
                }
            }
            // Removing then inserting at 0 shifts the earlier cards right by one in their original
            // order, so [A, B*, C] becomes [B*, A, C].
            if (defaultPos != 0) {
                CdtpCard defaultCard = cardList.get(defaultPos);
                cardList.remove(defaultPos);
                cardList.add(0, defaultCard);
            }
        }
        return cardList;
    }

}
