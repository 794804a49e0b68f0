/*
 * Manages my cards for one address. The card list is shown with default cards first. Setting a
 * default and deleting call the contact server directly and then reload the list. Editing,
 * reading, creating, the QR code and the nickname page are opened through MessageModel, but only
 * when the view's context is an Activity. The blacklist is shown as a dialog, and choosing an
 * entry unblocks that contact asynchronously with Rx. Those requests are held in a
 * CompositeSubscription, which onDestroyPresenter clears along with the view.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.contract.MyTmailContract;
import com.calsatec.chat.resetname.ChatTmailResetNameFragment;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.services.NativeApiServices;
import com.solbeto.router.Resolve;
import com.syvero.tcreader.bean.TmailEditVcardParams;
import com.syvero.tutils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * "我的 T-Mail"页的 presenter：我这个地址的名片列表（默认名片在前）、设默认、删除、编辑、查看、新建名片，
 * 二维码，黑名单（列出被拉黑的人，选一个移出黑名单），昵称设置。
 */
public class MyTmailPresenter implements MyTmailContract.Presenter {

    /**
     * Request code given to the create-card page so its result can be told apart.
     */
    static final int REQUEST_CREATE_CARD = 102;

    private MyTmailContract.View mView;
    /**
     * Holds unblock requests so destroy can cancel any still running.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    public MyTmailPresenter(MyTmailContract.View view) {
        mView = view;
    }

    /**
     * Returns null when the view is gone or its context is not an Activity; every page-opening
     * method then does nothing.
     */
    private Activity activity() {
        Context context = mView == null ? null : mView.getContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * 名片列表，默认名片在前
     */
    @Override
    public void getCardList(String tmail) {
        if (mView == null || TextUtils.isEmpty(tmail)) {
            return;
        }
        List<CdtpCard> cards = ContactManager.getInstance().getMyCardsOfTmail(tmail);
        List<CdtpCard> sorted = new ArrayList<>();
        if (cards != null) {
            for (CdtpCard card : cards) {
                // Each default card is put at index 0, so [A, B(default), C] becomes [B, A, C]. If
                // several cards are defaults, the last one ends up first.
                if (card != null && card.isDefault()) {
                    sorted.add(0, card);
                } else if (card != null) {
                    sorted.add(card);
                }
            }
        }
        mView.showCardListView(sorted);
    }

    @Override
    public void setDefaultCard(CdtpCard card) {
        if (card == null) {
            return;
        }
        // Runs synchronously on the calling thread.
        CdtpError error = NativeApiServices.ContactServer.setDefaultCard(card.getTemail(), card.getCardId());
        afterChange(card.getTemail(), error, "设置默认名片失败");
    }

    /**
     * 删除名片（确认框已在页面上确认过）
     */
    @Override
    public void showDeleteDialog(CdtpCard card) {
        if (card == null) {
            return;
        }
        // Deletes straight away; no confirmation is asked here.
        CdtpError error = NativeApiServices.ContactServer.deleteMyCard(card.getTemail(), card.getCardId());
        afterChange(card.getTemail(), error, "删除名片失败");
    }

    private void afterChange(String tmail, CdtpError error, String failText) {
        if (mView == null) {
            return;
        }
        // A null error counts as failure too. The list is reloaded either way, so the view matches
        // the stored state after success or failure.
        if (error == null || error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
            mView.showToast(failText);
        }
        getCardList(tmail);
    }

    @Override
    public void openEditCard(String tmail, CdtpCard card) {
        Activity activity = activity();
        if (activity == null || card == null) {
            return;
        }
        // Current content and default flag are passed so the editor starts from the stored card.
        TmailEditVcardParams params = new TmailEditVcardParams();
        params.setTemail(tmail);
        params.setCardId(card.getCardId());
        params.setVcardInfo(card.getContent());
        params.setDefault(card.isDefault());
        MessageModel.getInstance().openEditCard(activity, params);
    }

    @Override
    public void openVcardReader(String tmail, CdtpCard card) {
        Activity activity = activity();
        if (activity == null || card == null) {
            return;
        }
        ChatReaderBean bean = new ChatReaderBean();
        bean.setMyTemail(tmail);
        bean.setTargetTmail(tmail);
        bean.setCardid(card.getCardId());
        bean.setVcardInfo(card.getContent());
        bean.setDefault(card.isDefault());
        // Opens the reader on my own card, with editing allowed.
        bean.setEdit(true);
        bean.setIsmSelf(true);
        MessageModel.getInstance().openVcardReader(activity, bean, null);
    }

    /**
     * 黑名单：列出被我拉黑的人，选一个即移出黑名单
     */
    @Override
    public void showBlackList(final String tmail) {
        Activity activity = activity();
        if (activity == null || TextUtils.isEmpty(tmail)) {
            return;
        }
        // The dialog position indexes this snapshot, so it must stay the same list the names were
        // built from.
        final List<CdtpContact> blacked = blackList(tmail);
        if (blacked.isEmpty()) {
            ToastUtil.showTextViewPrompt("黑名单中没有联系人");
            return;
        }
        List<String> names = new ArrayList<>();
        for (CdtpContact contact : blacked) {
            // Each label is the contact's remark followed by a remove hint.
            names.add(ChatUtils.getTmailRemark(tmail, contact.getTemail()) + "（移出黑名单）");
        }
        MessageModel.getInstance().showOperateDialog(activity, names, null, 1, false, new Resolve<Integer>() {
            @Override
            public void call(Integer position) {
                // A null or out-of-range position is ignored.
                if (position != null && position >= 0 && position < blacked.size()) {
                    removeFromBlackList(tmail, blacked.get(position).getTemail());
                }
            }
        });
    }

    static List<CdtpContact> blackList(String tmail) {
        List<CdtpContact> result = new ArrayList<>();
        // All contacts of the address are read and filtered by their black status.
        List<CdtpContact> contacts = ContactManager.getInstance().getContactList(tmail);
        if (contacts != null) {
            for (CdtpContact contact : contacts) {
                if (contact != null && contact.getBlackStatus()) {
                    result.add(contact);
                }
            }
        }
        return result;
    }

    void removeFromBlackList(String tmail, String other) {
        mSubscription.add(TmailModel.getInstance()
                .setBlackStatus(tmail, other, ChatUtils.getSession(0, tmail, other), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CdtpContact>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Once the view is destroyed, failures stay silent. The card list is not
                        // reloaded on success either.
                        if (mView != null) {
                            mView.showToast("设置失败");
                        }
                    }

                    @Override
                    public void onNext(CdtpContact contact) {
                        // The success toast does not depend on the view still existing.
                        ToastUtil.showTextViewPrompt("已移出黑名单");
                    }
                }));
    }

    @Override
    public void createVcard(String tmail) {
        Activity activity = activity();
        if (activity != null) {
            MessageModel.getInstance().openCreateCard(activity, tmail, REQUEST_CREATE_CARD);
        }
    }

    @Override
    public void showQRCode(String tmail) {
        Activity activity = activity();
        if (activity != null) {
            MessageModel.getInstance().openQRTmail(activity, tmail, 0);
        }
    }

    /**
     * 详细设置：设置在这个地址上显示的昵称
     */
    @Override
    public void clickToDetailSetting(String tmail) {
        Activity activity = activity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            // The nickname page reads the address under this key.
            bundle.putString("myTmail", tmail);
            MessageModel.getInstance().openSingleFragment(activity, "", "RESET_NICK_NAME_ACTION", bundle,
                    ChatTmailResetNameFragment.class);
        }
    }

    @Override
    public void onDestroyPresenter() {
        // clear() unsubscribes pending requests but leaves the composite usable.
        mSubscription.clear();
        mView = null;
    }
}
