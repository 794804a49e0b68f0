/*
 * Handles the two actions built by ChatCreateSingleAction. The init action collects the cards of
 * every tmail of the user and resolves with them under KEY_CDTP_CARDS. The send action resolves
 * the receiver's tmail and public key, locally first and then from the server. When a key is found
 * it sends the selected card and makes a contact, and it then sends the text unless the text is
 * blank. The promise resolves either way, so a send that stops early is not reported.
 */
package com.calsatec.chat.view;

import android.text.TextUtils;
import android.util.Pair;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.TmailModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpTemail;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ChatCreateSingleViewState extends AbstractViewState {

    //初始化数据
    @Action(ChatCreateSingleAction.ACTION_INIT_DATA)
    public void initData(LightBundle background, ActionPromise promise){
        // A fresh bundle is made so that the card list is always resolved inside a bundle.
        if (background == null){
            background = new LightBundle();
        }

        List<String> tmails = new TmailInitManager().getTemails();
        List<CdtpCard> cards = new ArrayList<>();
        // No tmails, or tmails with no cards, give an empty list, not null.
        if (tmails != null && tmails.size() > 0){
            for (String tmail : tmails) {
                List<CdtpCard> cardList = getCardList(tmail);
                if (cardList != null && cardList.size() > 0){
                    cards.addAll(cardList);
                }
            }
        }
        background.putValue(ChatCreateSingleAction.KEY_CDTP_CARDS,cards);
        promise.resolve(ChatCreateSingleAction.ACTION_INIT_DATA,background);
    }

    private List<CdtpCard> getCardList(String tmail){
        // An empty tmail is skipped rather than passed to ContactManager.
        if (TextUtils.isEmpty(tmail)){
            return null;
        }
        return ContactManager.getInstance().getMyCardsOfTmail(tmail);
    }

    @Action(ChatCreateSingleAction.ACTION_SEND_TMAIL)
    public void sendTmailMessage(LightBundle background, ActionPromise promise){
        if (background == null){
            // A missing argument bundle rejects the promise with code -1 and sends nothing.
            promise.reject("FirstContactActionaction_send_tmail_first_contact",-1,"");
            return;
        }

        CdtpCard card = (CdtpCard)background.getValue(ChatCreateSingleAction.KEY_SEL_CDTP);
        String tmail = (String) background.getValue(ChatCreateSingleAction.KEY_RECEIVE_TMAIL);
        String content = (String)background.getValue(ChatCreateSingleAction.KEY_SEND_CONTENT);

        // Runs before the promise resolves; the promise resolves even if this returns early.
        innerSendTmailMessage(tmail,card,content);

        promise.resolve("FirstContactActionaction_send_tmail_first_contact",background);
    }

    private void innerSendTmailMessage(String tmail,CdtpCard card,String content){
        Pair<String, String> tmailPair = getTemailPair(tmail);
        // Nothing is sent when the receiver could not be resolved or no card was selected.
        if (tmailPair == null || TextUtils.isEmpty(tmailPair.first)
                || card == null){
            return;
        }
        MessageSender sender = new MessageSender();
        // Type 0 send from the selected card's temail to the resolved receiver.
        sender.setSendInfo(0,card.getTemail(),tmailPair.first);
        // The key is empty for plain email addresses and null when no lookup found one, so such
        // receivers get only the text and no contact.
        if (!TextUtils.isEmpty(tmailPair.second)) {
            // 有公钥时发送名片并建立联系人
            sender.sendCard(card);
            createContact(card.getTemail(), tmailPair.first, card);
        }

        // Blank or whitespace-only text is not sent; for example, "  " trims to "" and is skipped.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            //发送文本消息
            sender.sendText(content);
        }
    }

    private Pair<String, String> getTemailPair(String tmail) {
        String receiverPubKey = null;
        String receiverTmail;
        // An email address is used as the receiver as it is, with an empty public key.
        if (ChatUtils.getInstance().isEmailAddress(tmail)) {
            receiverTmail = tmail;
            receiverPubKey = "";
        } else {
            // The local detail is used first; the server is queried only when it is missing or has
            // no temail.
            CdtpTemail temailDetail = ContactManager.getInstance().getTemailDetail(tmail);
            if (temailDetail == null || TextUtils.isEmpty(temailDetail.getTemail())){
                temailDetail = ContactManager.getInstance().getTemailDetailFromServer(tmail);
            }
            // The receiver is null when neither lookup produced a temail, which makes
            // innerSendTmailMessage return.
            receiverTmail = temailDetail == null || TextUtils.isEmpty(temailDetail.getTemail()) ? null
                    : temailDetail.getTemail();
            // The key stays null unless a lookup returned a non-empty one.
            receiverPubKey = temailDetail == null || TextUtils.isEmpty(temailDetail.getPubKey()) ? receiverPubKey
                    : temailDetail.getPubKey();
        }

        return new Pair<>(receiverTmail, receiverPubKey);
    }

    /**
     * myTmail is the temail of the caller's own card, myCard is that card, and talkerTmail is the
     * resolved peer. A contact is created unless a stored one matches on both myTemail and temail.
     * The subscription's callbacks are empty, so the outcome is not reported back.
     */
    private void createContact(String myTmail, String talkerTmail, CdtpCard myCard) {
        if (TextUtils.isEmpty(myTmail) || TextUtils.isEmpty(talkerTmail)) {
            return;
        }
        CdtpContact cdtpContact = ContactManager.getInstance().getContact(talkerTmail, myTmail);
        // A contact is created when none is stored, or when the stored one differs on either
        // tmail.
        if ( cdtpContact == null || !TextUtils.equals(cdtpContact.getMyTemail(), myTmail)
                || !TextUtils.equals(cdtpContact.getTemail(), talkerTmail)) {
            TmailModel.getInstance().createContact(myTmail, talkerTmail, myCard, null).subscribe(new Subscriber<String>() {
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
}
