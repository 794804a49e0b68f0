/*
 * Drives a one-to-one chat screen on top of the shared chat presenter base, holding the
 * single-chat view alongside the base view. setChatInfo fills the header and head operations, asks
 * for app input-panel info when the talker address starts with "a.", loads a saved background off
 * the main thread and restores the per-session burn flag into the input bar. Bus events, view
 * clicks, fragment results and activity results feed back into the same view, while contact
 * creation, blacklisting and card sending go through the contact and tmail models. Subscriptions
 * from receiveRxBus, createContact and setBlackStatus are collected in mSubscription, and
 * onDestroyPresenter clears mChatView, which most callbacks check before use.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvero.toon.scan.utils.RxBus;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.bean.AddContactEvent;
import com.calsatec.chat.bean.ChatSetBgEvent;
import com.calsatec.chat.contract.ChatSingleContract;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.model.ChatSetBackgroundModel;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.view.ChatBurnActivity;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailModel;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.InputBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.services.NativeApiServices;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatSinglePresenter extends ChatBasePresenter implements ChatSingleContract.ChatSinglePresenter {

    /**
     * Same object that the base class receives through setChatBaseView, kept with its single-chat
     * type for the extra calls; becomes null in onDestroyPresenter, so async callbacks that arrive
     * later must test it.
     */
    private ChatSingleContract.ChatSingleView mChatView;

    public ChatSinglePresenter(ChatSingleContract.ChatSingleView view) {
        mChatView = view;
        // Registers the view with the base presenter as well, so base-class code and this class
        // drive one view through two references.
        setChatBaseView(mChatView);
    }

    @Override
    protected void receiveRxBus() {
        // Keeps the base subscriptions, then adds three more; each is put into mSubscription so it
        // can be released together with the base ones.
        super.receiveRxBus();
        // Two of the three subscribers listen for Intent on the same bus, so every posted Intent
        // reaches both and each one filters on its own action string.
        Subscription remark = RxBus.getInstance().toObservable(Intent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            IMLog.log_e("remark.rxbus.error", e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Intent intent) {
                        // Intents without an action are dropped before any string comparison.
                        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                            return;
                        }
                        // For a remark change the header name is looked up again from the two
                        // addresses carried in the extras, not from the stored fields, and the
                        // subtitle argument is null; mBaseView is used here without a null check.
                        if (TextUtils.equals(intent.getAction(), "action_tmail_remark")) {
                            String myTmail = intent.getStringExtra("myTmail");
                            String otherTmail = intent.getStringExtra("other_tmail");

                            mBaseView.setChatViewHeader(myTmail, otherTmail, ChatUtils.getTmailRemark(myTmail, otherTmail), null);

                            if (mChatView != null) {
                                mChatView.setHeadOperation(otherTmail, myTmail);
                            }
                        }
                    }
                });
        mSubscription.add(remark);
        Subscription addContact = RxBus.getInstance().toObservable(AddContactEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddContactEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            IMLog.log_e("addContact.rxbus.error", e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(AddContactEvent addContactEvent) {
                        // Only events whose session id equals this chat's mSessionId hide the
                        // handle view, so contacts added in other chats leave this screen
                        // unchanged.
                        if (addContactEvent != null && TextUtils.equals(addContactEvent.getSessionId(), mSessionId)) {
                            if (mChatView != null) {
                                mChatView.hideHandleView(true);
                            }
                        }
                    }
                });
        mSubscription.add(addContact);

        Subscription refreshInfo = RxBus.getInstance().toObservable(Intent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            IMLog.log_e("addContact.rxbus.error", e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Intent intent) {
                        // Unlike the remark handler, this reads no extras and uses the stored
                        // mTalkerTmail and mMyTmail, returning quietly while either is still
                        // empty.
                        if (intent != null && "refresh_vcf".equals(intent.getAction()) &&
                                mChatView != null && !TextUtils.isEmpty(mTalkerTmail) && !TextUtils.isEmpty(mMyTmail)) {
                            mChatView.setHeadOperation(mTalkerTmail, mMyTmail);
                        }
                    }
                });
        mSubscription.add(refreshInfo);
    }

    @Override
    public void setChatInfo(String myTmail, String talkerTmail, int msgChatType) {
        // Base setup runs first; the remaining steps read mSessionId, mBaseView and mChatFragment
        // from the base class.
        super.setChatInfo(myTmail, talkerTmail, msgChatType);

        // Entries 0 and 1 of the returned array become the header's name and second text.
        String[] name = ChatUtils.getTmailRNT(myTmail, talkerTmail);

        if (mBaseView != null) {
            mBaseView.setChatViewHeader(myTmail, talkerTmail, name[0], name[1]);
        }

        if (mChatView != null) {
            mChatView.setHeadOperation(talkerTmail, myTmail);
        }

        // App accounts: load the input panel info, asking the app for it when it isn't stored yet
        if (talkerTmail.startsWith("a.")) {
            // The cached value in preferences short-circuits everything: only when it is empty is
            // the private setting read, and only when that is also empty is a "getInputAppInfo"
            // input message sent through the chat fragment; a non-empty setting is copied into the
            // cache. A null talkerTmail would throw at startsWith.
            String inputAppStr = SPUtils.getInstance().getString("input_app_tmail_info");
            if (TextUtils.isEmpty(inputAppStr)) {
                String stringValue =
                        NativeApiServices.ContactServer.getPrivateSetting(myTmail, "input_app_a.log@t.email");
                if (TextUtils.isEmpty(stringValue)) {
                    InputBody inputBody = new InputBody();
                    inputBody.setText("getInputAppInfo");
                    mChatFragment.sendMsg(inputBody);
                } else {
                    SPUtils.getInstance().put("input_app_tmail_info", stringValue);
                }
            }
        }

        setPanelAvatar();
        setSingleChatBackground();
        // The flag is stored per session under "burn_prefix" plus the session id; onFragmentResult
        // reads the same key again after the settings screen returns.
        boolean isBurn = SPUtils.getInstance().getBoolean("burn_prefix" + mSessionId);
        mBaseView.setInputBarSecretSend(isBurn);
    }

    private void setPanelAvatar() {

    }

    /**
     * The model lookup runs on the computation scheduler and the view is updated on the main
     * thread; the filter drops empty paths and paths whose file no longer exists, so the view only
     * receives an existing file, and nothing is emitted otherwise.
     */
    private void setSingleChatBackground() {

        Observable.just(mSessionId)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        ChatSetBackgroundModel chatSetBackgroundModel = new ChatSetBackgroundModel();
                        return chatSetBackgroundModel.getChatBackground(s);
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s) && new File(s).exists();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        IMLog.log_e("ChatSinglePresenter", e, "getChatBackground is failed");
                    }

                    @Override
                    public void onNext(String s) {
                        if (mChatView != null) {
                            mChatView.setChatBackground(s);
                        }
                    }
                });
    }

    @Override
    protected void getTmailDetailByMessageHeadLongClick(TmailDetail tmailDetail) {

    }

    @Override
    public void onDestroyPresenter() {
        super.onDestroyPresenter();
        // Cleared after the base teardown so late callbacks that check mChatView skip their view
        // work.
        mChatView = null;
    }

    @Override
    public void onNormalIconClick() {
        if (mChatView != null) {
            // The action string "SINGLE_OPERATE_ACTION" is what onFragmentResult later matches to
            // recognise the settings screen's answer.
            new ChatModel().openChatSettingActivity(mContext,
                    0,
                    mMyTmail,
                    mTalkerTmail,
                    mSessionId,
                    "SINGLE_OPERATE_ACTION");
        }
    }

    @Override
    public void onNormalTitleClick() {
        if (mChatView != null) {
            mChatView.setOperationView();
        }
    }

    @Override
    public void onFragmentResult(String action, Object data) {
        super.onFragmentResult(action, data);
        // Only a settings result delivered as an Intent is handled: the clear flag empties the
        // message list, the burn flag is re-read because settings may have changed it, and a
        // background is applied only when the extra is a ChatSetBgEvent.
        if (mChatView != null && TextUtils.equals(action, "SINGLE_OPERATE_ACTION") && data instanceof Intent) {
            boolean clear = ((Intent) data).getBooleanExtra("SINGLE_OPERATE_CLEAR_ACTION", false);
            Serializable background = ((Intent) data).getSerializableExtra("CHAT_BACK_GROUND_ACTION");
            if (clear) {
                mChatView.clearChatMessages();
            }
            boolean isBurn = SPUtils.getInstance().getBoolean("burn_prefix" + mSessionId);
            mBaseView.setInputBarSecretSend(isBurn);
            if (background instanceof ChatSetBgEvent) {
                mChatView.setChatBackground(((ChatSetBgEvent) background).getChatBackground());
            }
        }
    }

    @Override
    public void onAddressChange() {

    }

    @Override
    public void handleVideoCall() {
        super.handleVideoCall();
        List<String> list = new ArrayList<>();
        list.add(mChatView.getContext().getString(com.email.t.message.R.string.call_video_call));
        list.add(mChatView.getContext().getString(com.email.t.message.R.string.call_audio_call));
        MessageModel.getInstance().showOperateDialog(mContext, list, null, 1, false, new Resolve<Integer>() {
            @Override
            public void call(Integer integer) {
                if (integer != null && integer != -1) {
                    boolean videoCall = false;
                    if (integer == 0) {
                        videoCall = true;
                    }

                    if (videoCall) {
                        // The request type is recorded before the permission check; the call opens
                        // here only if the permissions are already held, video needing
                        // RECORD_AUDIO and CAMERA, audio only RECORD_AUDIO.
                        mChatView.setRequestType(ChatPresenter.PERMISSION_VIDEO_CALL);
                        if(mChatView.hasPanelPermission("android.permission.RECORD_AUDIO","android.permission.CAMERA")){
                            openVideoCall(videoCall);
                        }
                    } else {
                        mChatView.setRequestType(ChatPresenter.PERMISSION_AUDIO_CALL);
                        if(mChatView.hasPanelPermission("android.permission.RECORD_AUDIO")){
                            openVideoCall(videoCall);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onShowBurnMessage(CTNMessage chatPO) {
        // Opens the burn viewer with the message as the "chatMsg" extra, then marks the message
        // burned in the model and removes it from the list, so it can be shown once from this
        // screen.
        if (chatPO != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("chatMsg", chatPO);
            Intent intent = new Intent(mContext, ChatBurnActivity.class);
            intent.putExtra("chatMsg", chatPO);
            mContext.startActivity(intent);
            mContext.overridePendingTransition(com.email.t.message.R.anim.popwindow_alpha_in, 0);
            mChatBaseModel.burnMessage(chatPO);
            mBaseView.deleteChatMessage(chatPO);
        }
    }

    @Override
    public void onSendVideoCall(CTNMessage message) {
        super.onSendVideoCall(message);
        // Always opens a video call, never audio, after the base handling.
        openVideoCall(true);
    }

    @Override
    public void createContact(String feedId, boolean autoSendCard) {
        if (!TextUtils.isEmpty(mMyTmail) && !TextUtils.isEmpty(mTalkerTmail)) {
            List<CdtpCard> myCard = ContactManager.getInstance().getMyCardsOfTmail(mMyTmail);
            // Without an own card the create-card screen opens with request code 100, equal to
            // REQUEST_CREATE_CARD, and onActivityResult retries with createContact(null, true)
            // after RESULT_OK.
            if (myCard == null || myCard.isEmpty()) {
                MessageModel.getInstance().openCreateCard(mContext, mMyTmail, 100);
                return;
            }

            if (TextUtils.isEmpty(feedId)) {
                // Take the card from the newest card message sent by the other side
                List<CTNMessage> cardMessages = ChatDBManager.getMessageByContentType(mSessionId, 4);
                if (cardMessages != null && !cardMessages.isEmpty()) {
                    // Walks the list from its last entry backwards and stops at the first received
                    // card body found.
                    for (int i = cardMessages.size() - 1; i >= 0; i--) {
                        CTNMessage chatPO = cardMessages.get(i);
                        // A null entry ends the whole search rather than being skipped, leaving
                        // feedId empty unless an earlier match was found.
                        if (chatPO == null) {
                            break;
                        }
                        // A positive isMyMsg marks the current user's own card, which is skipped
                        // because only the other side's feed id is wanted.
                        if (chatPO.isMyMsg() > 0) {
                            continue;
                        }
                        if (chatPO.getContentType() == 4 && chatPO.getMsgBody() instanceof BizBody.CardBody) {
                            BizBody.CardBody cardBody = (BizBody.CardBody) chatPO.getMsgBody();
                            feedId = cardBody.getFeedId();
                            break;
                        }
                    }
                }
            }

            CdtpContact contact = ContactManager.getInstance().getContact(mTalkerTmail, mMyTmail);
            // An existing contact with card content counts as already added, so the handle view is
            // just hidden; otherwise the own card may be sent first and the contact is created
            // only when a feed id was passed in or found.
            if (contact == null || TextUtils.isEmpty(contact.getCardContent())) {
                if (autoSendCard) {
                    sendMyCard();
                }
                if (!TextUtils.isEmpty(feedId)) {
                    Subscription subscription = TmailModel.getInstance()
                            .createContact(mMyTmail, mTalkerTmail, myCard.get(0), feedId)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The toast says adding the contact failed; the handle view
                                    // stays visible so the user can retry.
                                    ToastUtil.showTextViewPrompt("添加联系人失败");
                                }

                                @Override
                                public void onNext(String s) {
                                    if (mChatView != null) {
                                        mChatView.hideHandleView(true);
                                    }
                                    ToastUtil.showTextViewPrompt("添加联系人成功");
                                }
                            });
                    mSubscription.add(subscription);
                } else {
                    // Reached when neither the argument nor any received card message supplied a
                    // feed id; the toast says the other side's card could not be obtained.
                    ToastUtil.showTextViewPrompt("无法获取对方名片信息");
                }
            } else {
                if (mChatView != null) {
                    mChatView.hideHandleView(true);
                }
            }
        }
    }

    @Override
    public void setBlackStatus() {
        // Passes true as the black status flag; a null contact from onNext is reported as failure,
        // yet the handle view is hidden in both onNext cases but not on error.
        Subscription subscription = TmailModel.getInstance()
                .setBlackStatus(mMyTmail, mTalkerTmail, mSessionId, true)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CdtpContact>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showTextViewPrompt(mContext.getString(com.email.t.message.R.string.setting_fail));
                    }

                    @Override
                    public void onNext(CdtpContact cdtpContact) {
                        if (cdtpContact != null) {
                            ToastUtil.showTextViewPrompt(mContext.getString(com.email.t.message.R.string.setting_success));
                        } else {
                            ToastUtil.showTextViewPrompt(mContext.getString(com.email.t.message.R.string.setting_fail));
                        }
                        if (mChatView != null) {
                            mChatView.hideHandleView(true);
                        }
                    }
                });

        mSubscription.add(subscription);
    }

    @Override
    public void sendMyCard() {
        List<CdtpCard> myCard = ContactManager.getInstance().getMyCardsOfTmail(mMyTmail);
        // Without an own card a toast says no card was found and nothing is sent.
        if (myCard == null || myCard.isEmpty()) {
            ToastUtil.showOkToast("没有发现名片");
            return;
        }
        CdtpCard card = myCard.get(0);
        // The first own card is sent; the returned messages are appended to the list so they
        // appear at once.
        List<CTNMessage> message = mMessageSender.sendCard(card);
        mBaseView.addChatMessages(message);
    }

    @Override
    public void jumpNewTopic(String myTmail, String talkerTemail) {
        // Returns when the own address is empty or the view is gone; an empty talker address is
        // still passed on.
        if (TextUtils.isEmpty(myTmail) || mChatView == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("topic_myTmail", myTmail);
        b.putString("topic_receiveTmail", talkerTemail);
        // The view's context is cast to Activity, so this requires the view to be hosted in an
        // Activity. The publish type is NEW_TOPIC.
        NewTopicHelper.newTopic((Activity) mChatView.getContext(), b, NewTopicHelper.PublishType.NEW_TOPIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Base handling runs for every result, but this class acts only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CREATE_CARD:
                createContact(null, true);
                break;
        }

    }

    /**
     * Must match the literal 100 passed to openCreateCard in createContact, or the retry in
     * onActivityResult never fires.
     */
    public static final int REQUEST_CREATE_CARD = 100;
}
