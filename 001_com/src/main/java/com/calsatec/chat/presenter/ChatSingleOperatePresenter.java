/*
 * Backs the settings screen of a one-to-one chat. It loads the other party's contact flags and
 * profile into the view, and toggles VIP, disturb, pin, black and burn status through TmailModel
 * observables. It also opens related screens: report, search, files, vCard, group creation,
 * background choice and stored data. Each toggle shows a loading dialog, subscribes, and then on
 * the main thread either applies the status the model returns or sets the switch back to the
 * opposite of the request. Every subscription, including the RxBus listener started in the
 * constructor, goes into one CompositeSubscription that onDestroyPresenter unsubscribes. Whether
 * messages were cleared and which background was chosen are gathered during the session and handed
 * back to the host by setResult.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.toon.scan.utils.RxBus;
import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.bean.ChatSetBgEvent;
import com.calsatec.chat.contract.ChatSingleOperateContract;
import com.calsatec.chat.creategroup.ChatCreateGroupFragment;
import com.calsatec.chat.model.ChatBaseModel;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.view.ChatSetBackgroundFragment;
import com.calsatec.common.SingleFragmentActivity;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailModel;
import com.calsatec.module.view.TmailDBDataActivity;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.notification.search.localsearch.TmailSearchFragment;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpTemail;

import java.io.Serializable;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ChatSingleOperatePresenter implements ChatSingleOperateContract.Presenter {

    private static final String TAG = ChatSingleOperatePresenter.class.getSimpleName();

    /**
     * Set to null by onDestroyPresenter; the async callbacks check it before touching the view,
     * because model results can arrive after the screen has been torn down.
     */
    private ChatSingleOperateContract.View mView;

    private BusinessNoticeModel mModel;
    /**
     * Holds every subscription this presenter starts, so a single unsubscribe in
     * onDestroyPresenter stops them all.
     */
    private CompositeSubscription mSubscription;
    /**
     * Cast from the view's context, so the view must be hosted by a SingleFragmentActivity or the
     * constructor throws ClassCastException; used for strings, navigation and handing results
     * back.
     */
    private SingleFragmentActivity mContext;
    /**
     * Last profile loaded by getTMailDetail, or a placeholder carrying only the address when no
     * usable record was found.
     */
    private CdtpTemail mTalkerTmailDetail;

    /**
     * Becomes true once a clear request has been issued, and is returned by setResult under
     * SINGLE_OPERATE_CLEAR_ACTION.
     */
    private boolean mIsClearMsgs = false;
    /**
     * Background event handed in through setChatBgObject; stays null until then and is passed back
     * unchanged by setResult.
     */
    private ChatSetBgEvent mSetChatBg;

    public ChatSingleOperatePresenter(ChatSingleOperateContract.View mView) {
        mModel = new BusinessNoticeModel();
        this.mView = mView;
        this.mContext = (SingleFragmentActivity) mView.getContext();
        // The container must exist before the next call, because receiveRemarkName adds its RxBus
        // subscription to it right away.
        this.mSubscription = new CompositeSubscription();
        receiveRemarkName();
    }

    @Override
    public void getTMailDetail(String myTmail, String tmail) {
        if (mView != null) {
            // An empty talker address clears the header with null and skips every contact lookup,
            // so the status switches are left untouched.
            if (TextUtils.isEmpty(tmail)) {
                mView.setChatOperateHeadInfo(null);
            } else {
                // Contact flags are applied only when the stored record matches both addresses
                // exactly; otherwise the four switches keep whatever state they already had.
                CdtpContact contact = ContactManager.getInstance().getContact(tmail,myTmail);
                if(contact != null){
                    if(TextUtils.equals(contact.getMyTemail(),myTmail) && TextUtils.equals(contact.getTemail(),tmail)){
                        mView.setChatBlackStatus(contact.getBlackStatus());
                        mView.setChatCheckStatus(contact.getDisturbStatus());
                        mView.setChatVIPStatus(contact.getVipStatus());
                        mView.setChatTopStatus(contact.getTopStatus());
                    }
                }
                // The header always receives a non-null object here. For tmail "b" with no stored
                // detail, or a detail whose address is empty, a new CdtpTemail holding only "b" is
                // used, so the view can at least show the address.
                mTalkerTmailDetail = ContactManager.getInstance().getTemailDetail(tmail);
                if (mTalkerTmailDetail == null || TextUtils.isEmpty(mTalkerTmailDetail.getTemail())) {
                    mTalkerTmailDetail = new CdtpTemail();
                    mTalkerTmailDetail.setTemail(tmail);
                    mView.setChatOperateHeadInfo(mTalkerTmailDetail);
                } else {
                    mView.setChatOperateHeadInfo(mTalkerTmailDetail);
                }
            }
        }
    }

    @Override
    public void reportClickListener(String myTmail, String reportId, String reportType) {
        MessageModel.getInstance().openReportActivity(mContext,myTmail,reportId,reportType,null);
    }

    @Override
    public void onClearSingleChatMessages(String myTmail, String talkerTmail) {
        if (!TextUtils.isEmpty(myTmail) && !TextUtils.isEmpty(talkerTmail)) {
            ChatBaseModel model = new ChatBaseModel();
            // The clear call is made synchronously and its outcome is not inspected, so the
            // success toast and the flag depend only on both addresses being non-empty.
            model.clearChatMessage(null, talkerTmail, myTmail, 0);
            mView.showToast(1, mContext.getString(R.string.chat_clear_message_success));
            mIsClearMsgs = true;
        } else {
            mView.showToast(0, mContext.getString(R.string.chat_clear_message_failed));
        }
    }

    @Override
    public void onGoGroupFrame(String myTmail, String beVisitedTmail) {
        ChatReaderBean chatReaderBean = new ChatReaderBean();
        chatReaderBean.setMyTemail(myTmail);
        chatReaderBean.setTargetTmail(beVisitedTmail);
        // Builds a read-only vCard request for the visited address, with card id -1, not the
        // user's own card, and result code 1000.
        chatReaderBean.setCardid(-1);
        CdtpContact contact = ContactManager.getInstance().getContact(beVisitedTmail, myTmail);
        // When no contact is stored, the card content is an empty string rather than null.
        chatReaderBean.setVcardInfo((contact != null ? contact.getCardContent() : ""));
        chatReaderBean.setEdit(false);
        chatReaderBean.setIsmSelf(false);
        chatReaderBean.setResultCode(1000);
        MessageModel.getInstance().openVcardReader((Activity) mView.getContext(), chatReaderBean, null);
    }

    @Override
    public void openSearch(String myTemail, String talkerTemail, String sessionId) {
        Bundle mBundle = new Bundle();
        mBundle.putString("a_my_temail", myTemail);
        mBundle.putString("a_talker_temail", talkerTemail);
        mBundle.putString("a_session_id", sessionId);
        // The search fragment is opened in a single-fragment host with the two addresses, the
        // session id and the fixed search type 1001.
        mBundle.putInt("a_search_type", 1001);
        MessageModel.getInstance().openSingleFragment(mContext,
                "", mBundle, TmailSearchFragment.class);
    }

    @Override
    public void onBeginGroupChat(String myTmail) {
        Bundle bundle = new Bundle();
        bundle.putInt("chooseType", 2);
        bundle.putString("myTmail", myTmail);
        MessageModel.getInstance().openSingleFragment(mContext,"",bundle, ChatCreateGroupFragment.class);
    }

    @Override
    public void onSetChatBackground(String myTmail, String friendTmail) {
        // When either address is empty nothing happens at all: no toast is shown and no screen
        // opens.
        if (!TextUtils.isEmpty(myTmail) && !TextUtils.isEmpty(friendTmail)) {
            Bundle b = new Bundle();
            b.putString("myTmail", myTmail);
            b.putString("talkerTmail", friendTmail);
            b.putInt("chatType", 0);
            // The action string passed here is the same key setResult uses for the background
            // event.
            MessageModel.getInstance().openSingleFragment(mContext, "",
                    "CHAT_BACK_GROUND_ACTION", b,ChatSetBackgroundFragment.class);
        }
    }

    @Override
    public void setVIPStatus(String myTmail, String talkerTmail, String sessionId, final boolean isOpen) {
        // The dialog is shown before subscribing; onNext and onError close it again.
        mView.showOperateLoadingDialog("");
        // The model call runs on the computation scheduler and its result is delivered on the main
        // thread, where the view may be touched.
        Subscription subscribe = TmailModel.getInstance().setVipStatus(myTmail, talkerTmail, isOpen)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CdtpContact>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.cancelOperateLoadingDialog();
                            mView.showToast(0, mContext.getString(R.string.setting_fail));
                            // Rollback: if the user switched VIP on (isOpen true) and the call
                            // fails, the switch is set back to false.
                            mView.setChatVIPStatus(!isOpen);
                        }
                    }

                    @Override
                    public void onNext(CdtpContact mCdtpContact) {
                        if (mView != null) {
                            mView.cancelOperateLoadingDialog();
                            if (null != mCdtpContact) {
                                // The switch follows the status carried by the returned contact
                                // rather than the requested value. A null contact only closes the
                                // dialog and leaves the switch as the user set it.
                                mView.setChatVIPStatus(mCdtpContact.getVipStatus());
                            }
                        }
                    }
                });
        mSubscription.add(subscribe);
    }

    @Override
    public void setDisturbStatus(String myTmail, String talkerTmail, String sessionId, final boolean isOpen) {
        mView.showOperateLoadingDialog("");
        // Same flow as setVIPStatus, but for the disturb flag. sessionId is accepted here but not
        // passed to the model.
        Subscription disturbSubscribe = TmailModel.getInstance().setDisturbStatus(myTmail, talkerTmail, isOpen)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CdtpContact>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.cancelOperateLoadingDialog();
                            mView.showToast(0, mContext.getString(R.string.setting_fail));
                            // Requesting false and failing restores the switch to true, and the
                            // reverse.
                            mView.setChatCheckStatus(!isOpen);
                        }
                    }

                    @Override
                    public void onNext(CdtpContact mCdtpContact) {
                        if (mView != null) {
                            mView.cancelOperateLoadingDialog();
                            if (null != mCdtpContact) {
                                // Applies the disturb status the model stored, not the value that
                                // was requested.
                                mView.setChatCheckStatus(mCdtpContact.getDisturbStatus());
                            }
                        }
                    }
                });
        mSubscription.add(disturbSubscribe);
    }

    @Override
    public void setTopChat(String myTmail, String talkerTmail, final boolean isTop) {
        // Both addresses are required; otherwise only a failure toast is shown and no dialog
        // opens.
        if (!TextUtils.isEmpty(talkerTmail) && !TextUtils.isEmpty(myTmail)) {
            mView.showOperateLoadingDialog("");
            // The status is keyed by both addresses joined with a colon; "a" and "b" give "a:b".
            // No schedulers are applied, so the callbacks run on whichever thread this observable
            // emits on.
            Subscription subscribe = TmailModel.getInstance().setTopStatus(myTmail + ":" + talkerTmail, isTop)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the toast is shown, but the switch is left as the user
                            // set it; unlike the other setters, there is no rollback.
                            if (mView != null) {
                                mView.cancelOperateLoadingDialog();
                                mView.showToast(0, mContext.getString(R.string.setting_fail));
                            }
                        }

                        @Override
                        public void onNext(Boolean storedStatus) {
                            // setTopStatus emits the status it stored, so false is an unpin, not a
                            // failure.
                            if (mView != null) {
                                mView.cancelOperateLoadingDialog();
                                // Shows the requested isTop value, not the emitted Boolean.
                                mView.setChatTopStatus(isTop);
                            }
                        }
                    });
            mSubscription.add(subscribe);
        } else {
            IMLog.log_i(TAG, "set top chat is failed,param is illegal");
            mView.showToast(0, mContext.getString(R.string.setting_fail));
        }
    }

    @Override
    public void setBlackStatus(String myTmail, String talkerTmail, String sessionid, final boolean isBlack) {
        if (!TextUtils.isEmpty(talkerTmail) && !TextUtils.isEmpty(myTmail)) {
            mView.showOperateLoadingDialog("");
            // Unlike the VIP and disturb setters, the session id is passed on to the model here.
            Subscription subscribe = TmailModel.getInstance().setBlackStatus(myTmail, talkerTmail, sessionid, isBlack)
                    .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CdtpContact>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mView != null) {
                                mView.cancelOperateLoadingDialog();
                                mView.showToast(0, mContext.getString(R.string.setting_fail));
                                // Failure restores the switch to the opposite of the request, for
                                // example back to unblocked after a failed block.
                                mView.setChatBlackStatus(!isBlack);
                            }
                        }

                        @Override
                        public void onNext(CdtpContact cdtpContact) {
                            if (mView != null) {
                                mView.cancelOperateLoadingDialog();
                                if (null != cdtpContact) {
                                    mView.setChatBlackStatus(cdtpContact.getBlackStatus());
                                } else {
                                    // A null contact is treated as a failure and shows the failure
                                    // toast, but the switch is not set back in this case.
                                    mView.showToast(0, mContext.getString(R.string.setting_fail));
                                }
                            }
                        }
                    });
            mSubscription.add(subscribe);
        } else {
            IMLog.log_i(TAG, "set black chat is failed,param is illegal");
            mView.showToast(0, mContext.getString(R.string.setting_fail));
        }
    }

    @Override
    public void setBurnStatus(String myTmail, String talkerTmail, String sessionId, final boolean isBurn) {
        if (!TextUtils.isEmpty(talkerTmail) && !TextUtils.isEmpty(myTmail)) {
            mView.showOperateLoadingDialog("");
            // Same validation and threading as setBlackStatus, with a Boolean result in place of a
            // contact.
            Subscription subscribe = TmailModel.getInstance().setBurnStatus(myTmail, talkerTmail, sessionId,isBurn)
                    .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (mView != null) {
                                mView.cancelOperateLoadingDialog();
                                mView.showToast(0, mContext.getString(R.string.setting_fail));
                                mView.setChatBurnStatus(!isBurn);
                            }
                        }

                        @Override
                        public void onNext(Boolean burnStatus) {
                            if (mView != null) {
                                mView.cancelOperateLoadingDialog();
                                // Any non-null Boolean counts as success and becomes the switch
                                // state, whether true or false; only null is reported as a
                                // failure.
                                if (null != burnStatus) {
                                    mView.setChatBurnStatus(burnStatus);
                                } else {
                                    mView.showToast(0, mContext.getString(R.string.setting_fail));
                                }
                            }
                        }
                    });
            mSubscription.add(subscribe);
        } else {
            IMLog.log_i(TAG, "set burn chat is failed,param is illegal");
            mView.showToast(0, mContext.getString(R.string.setting_fail));
        }
    }

    @Override
    public void openChatFiles(String talkerTmail, String myTmail) {
        ChatModel model = new ChatModel();
        // The trailing 0 matches the chatType value this class passes for single chats in the
        // other extras.
        model.openChatFilesActivity(mContext, talkerTmail, myTmail, 0);
    }

    @Override
    public void openChatDBDataActivity(String myTmail, String talkerTmail) {
        // Opens the activity directly rather than through MessageModel, passing both addresses and
        // chatType 0 as extras.
        Intent intent = new Intent(mContext, TmailDBDataActivity.class);
        intent.putExtra("myTmail", myTmail);
        intent.putExtra("talkerTmail", talkerTmail);
        intent.putExtra("chatType", 0);
        mContext.startActivity(intent);
    }

    @Override
    public void onDestroyPresenter() {
        // The view is dropped first, so any callback already on its way to the main thread skips
        // its view work. Unsubscribing then stops pending model calls and the RxBus listener.
        mView = null;
        mTalkerTmailDetail = null;
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    /**
     * 接收名字是否修改成功通知
     */
    private void receiveRemarkName() {
        // Receives every Intent posted on RxBus, acts only on "action_tmail_remark", and refreshes
        // the header from ContactManager rather than from the intent's remark extra.
        Subscription subscribe = RxBus.getInstance().toObservable(Intent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        if (intent != null && TextUtils.equals(intent.getAction(), "action_tmail_remark")) {
                            intent.getStringExtra("myTmail");
                            String otherTmail = intent.getStringExtra("other_tmail");
                            intent.getStringExtra("remark");
                            // Reloads the detail for the other_tmail address. The header is
                            // replaced only when a stored detail with a non-empty address exists;
                            // otherwise the current header stays in place.
                            CdtpTemail detail = ContactManager.getInstance().getTemailDetail(otherTmail);
                            if (detail != null && mView != null && !TextUtils.isEmpty(detail.getTemail())) {
                                mView.setChatOperateHeadInfo(detail);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged. Under RxJava rules the subscription ends after
                        // an error, so later remark notifications are no longer received.
                        if (throwable != null) {
                            IMLog.log_e("error", throwable.toString());
                        }
                    }
                });
        mSubscription.add(subscribe);
    }

    @Override
    public void setChatBgObject(Object bgObject) {
        // Any other type, including null, fails the instanceof test and is ignored, so the
        // previously stored event is kept.
        if (bgObject instanceof ChatSetBgEvent) {
            mSetChatBg = (ChatSetBgEvent) bgObject;
        }
    }

    @Override
    public void setResult() {
        // Returns both session results to the host under SINGLE_OPERATE_ACTION. The cast to
        // Serializable throws ClassCastException unless ChatSetBgEvent is serializable; a null
        // event goes in as a null extra.
        Intent intent = new Intent();
        intent.putExtra("SINGLE_OPERATE_CLEAR_ACTION",mIsClearMsgs);
        intent.putExtra("CHAT_BACK_GROUND_ACTION",(Serializable) mSetChatBg);
        mContext.onFragmentResult("SINGLE_OPERATE_ACTION",intent);
    }
}
