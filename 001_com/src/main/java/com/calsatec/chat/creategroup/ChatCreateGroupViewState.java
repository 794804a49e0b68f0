/*
 * Handles the two group-creation actions, with each method bound to a tag from
 * ChatCreateGroupAction and answering through the ActionPromise. Init gathers the user's mailbox
 * addresses, stores the first under "temail", and joins the cards of every address into
 * "cdtpCards". Create fills a TNPGroupChat from the bundle and blocks until an asynchronous vCard
 * builder supplies the group card. It then registers the group, and either resolves with the same
 * bundle or rejects with the error code and description.
 */
package com.calsatec.chat.creategroup;

import android.content.Context;
import android.text.TextUtils;

import com.solbeto.router.Resolve;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ChatCreateGroupViewState extends AbstractViewState {

    @Action(ChatCreateGroupAction.ACTION_INIT_DATA)
    public void initData(LightBundle data, ActionPromise promise) {
        if (data == null) {
            data = new LightBundle();
        }
        // group_temail is reset to empty even when a bundle was passed in.
        data.putValue("group_temail", "");

        TmailInitManager tmailInit = new TmailInitManager();
        List<String> temails = tmailInit.getTemails();
        // With no addresses, neither temail nor cdtpCards is set, yet the promise still resolves.
        if(temails!=null && temails.size()>0) {
            data.putValue("temail",temails.get(0));
            List<CdtpCard> cdtpCards = new ArrayList<>();
            for (String temail : temails) {
                // Addresses that yield null or empty lists add nothing; for example, two addresses
                // with 2 and 0 cards give a list of 2.
                List<CdtpCard> resultList = getCardList(temail);
                if (resultList != null && resultList.size() > 0) {
                    cdtpCards.addAll(resultList);
                }
            }
            data.putValue("cdtpCards", cdtpCards);
        }

        promise.resolve(ChatCreateGroupAction.ACTION_INIT_DATA, data);
    }


    private List<CdtpCard> getCardList(String temail) {
        if (TextUtils.isEmpty(temail)) {
            return null;
        }
        return ContactManager.getInstance().getMyCardsOfTmail(temail);
    }

    @Action(ChatCreateGroupAction.ACTION_CREATE_GROUP_ACTION)
    public void createChatGroup(LightBundle data, ActionPromise promise) {

        // A null bundle returns without resolving or rejecting, so the caller gets no answer.
        if (data == null) {
            return;
        }

        String address = data.getString(ChatCreateGroupAction.KEY_GROUP_ADDRESS, "");
        String name = data.getString(ChatCreateGroupAction.KEY_GROUP_NAME, "");
        String headImage = data.getString(ChatCreateGroupAction.KEY_GROUP_AVATAR, "");
        CdtpCard card = (CdtpCard)data.getValue(ChatCreateGroupAction.KEY_CARD_INFO);
        int groupType = data.getInt(ChatCreateGroupAction.KEY_GROUP_TYPE, 0);
        Context context = (Context)data.getValue(ChatCreateGroupAction.KEY_CONTEXT);

        final TNPGroupChat tnpGroupChat = new TNPGroupChat();
        tnpGroupChat.setGroupTmail(address);
        tnpGroupChat.setGroupName(name);
        tnpGroupChat.setGroupChatHeadImage(headImage);

        // Without a card, the creator address is null and no creator card is set.
        tnpGroupChat.setCreatorTmail(card != null ? card.getTemail() : null);
        tnpGroupChat.setGroupType(groupType);
        if (card != null) {
            tnpGroupChat.setCreatorCard(card.getContent());
        }
        // 等待群名片vCard异步生成完成后再注册群
        final CountDownLatch latch = new CountDownLatch(1);
        // The keys are vCard property names, and the work email carries the group address.
        Map<String, Object> dataToVCard = new HashMap<>();
        dataToVCard.put("N", name);
        dataToVCard.put("PHOTO", headImage);
        dataToVCard.put("EMAIL#WORK", address);
        dataToVCard.put("NOTE", "");
        MessageModel.getInstance().builderDataToVCardStr(context, dataToVCard, new Resolve<String>() {
            @Override
            public void call(String groupCardStr) {
                tnpGroupChat.setGroupCard(groupCardStr);
                latch.countDown();
            }
        });

        try {
            // This blocks the calling thread with no timeout. If it is interrupted, registration
            // goes ahead with whatever group card has been set by then.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        CdtpError cdtpError = NativeApiServices.GroupServer.registerGroup(tnpGroupChat);

        // A null error counts as failure and rejects with code -1 and a null description; only
        // ERROR_NO_ERROR resolves.
        if (cdtpError == null || cdtpError.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
            promise.reject(ChatCreateGroupAction.ACTION_CREATE_GROUP_ACTION,
                    cdtpError != null ? cdtpError.getErrorCode() : -1,
                    cdtpError != null ? cdtpError.getDescription() : null);
        } else {
            promise.resolve(ChatCreateGroupAction.ACTION_CREATE_GROUP_ACTION, data);
        }


    }
}
