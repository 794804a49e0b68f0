/*
 * Loads the groups the user has joined on an IO thread, adds pinyin sort keys to them and hands
 * the sorted list to the view on the main thread. It also tracks a checked set keyed by group
 * tmail, and can show a confirm dialog that forwards one message to a tapped group. The view
 * reference and the subscription set are shared state that onDestroyPresenter resets, so it should
 * be the last call made.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.contract.ChatGroupListContract;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.utils.PinyinUtils;
import com.calsatec.chat.utils.dialog.ChatDialogListener;
import com.calsatec.sdk.message.CTNMessage;
import com.email.t.message.R;
import com.syvero.tutils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 群列表（选群）的 presenter：列出我加入的群（按群名拼音），勾选的群交回打开者，或点群后确认把一条消息转发到群里。
 */
public class ChatGroupListPresenter implements ChatGroupListContract.Presenter {

    /**
     * Set to null by onDestroyPresenter, so every callback checks it before use.
     */
    private ChatGroupListContract.View mView;
    private final ChatGroupMemberModel mModel = new ChatGroupMemberModel();
    /**
     * Holds at most one entry per group tmail, because setBatchInvite removes matching entries
     * before it adds one.
     */
    private final List<TNPGroupChat> mChecked = new ArrayList<>();
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    public ChatGroupListPresenter(ChatGroupListContract.View view) {
        mView = view;
    }

    @Override
    public void initCharGroutData(final String myTmailId) {
        // Because of defer, loadGroups runs only on subscription, so the database read happens on
        // the io scheduler and not on the caller's thread.
        Subscription subscription = Observable.defer(new Func0<Observable<List<TNPGroupChat>>>() {
            @Override
            public Observable<List<TNPGroupChat>> call() {
                return Observable.just(loadGroups(myTmailId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TNPGroupChat>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the loading dialog is closed, and the list view is left
                        // unchanged.
                        if (mView != null) {
                            mView.dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(List<TNPGroupChat> groups) {
                        if (mView != null) {
                            mView.dismissLoadingDialog();
                            mView.refreshChatGroupListView(groups);
                        }
                    }
                });
        // Tracked so that onDestroyPresenter can cancel a load that is still pending.
        mSubscription.add(subscription);
    }

    /**
     * 我加入的群，按群名的拼音排序（拼音写进群信息）
     */
    List<TNPGroupChat> loadGroups(String myTmail) {
        List<TNPGroupChat> groups = mModel.getChatGroupByTmailFromDB(myTmail);
        for (TNPGroupChat group : groups) {
            // Groups with an empty name fall back to their tmail, the same fallback the forward
            // dialog uses.
            String name = TextUtils.isEmpty(group.getGroupChatName()) ? group.getGroupTmail() : group.getGroupChatName();
            String pinyin = PinyinUtils.getIntance().getPinyin(name);
            group.setTitlePinyin(pinyin);
            // The header is the first pinyin letter in upper case, so the pinyin "zhang" gives
            // "Z", and an empty pinyin gives "#".
            group.setPinyinHeader(pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase());
        }
        Collections.sort(groups, new Comparator<TNPGroupChat>() {
            @Override
            public int compare(TNPGroupChat a, TNPGroupChat b) {
                // A plain String compareTo, so the order follows character codes and is
                // case-sensitive.
                return a.getTitlePinyin().compareTo(b.getTitlePinyin());
            }
        });
        return groups;
    }

    @Override
    public List<TNPGroupChat> getCheckedTNPGroupChat() {
        // Returns a copy, so callers cannot change the tracked selection.
        return new ArrayList<>(mChecked);
    }

    /**
     * 勾选或取消一个群；有勾选时"发送"可点
     */
    @Override
    public void setBatchInvite(TNPGroupChat tnpGroupChat) {
        if (tnpGroupChat == null) {
            return;
        }
        // Walks backwards so that removing by index never skips the next element, and every entry
        // with the same tmail is dropped.
        for (int i = mChecked.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mChecked.get(i).getGroupTmail(), tnpGroupChat.getGroupTmail())) {
                mChecked.remove(i);
            }
        }
        // The item's own checked flag decides whether it is re-added, so unchecking just leaves it
        // removed.
        if (tnpGroupChat.isChecked()) {
            mChecked.add(tnpGroupChat);
        }
        if (mView != null) {
            mView.checkTitleBtnStatus(!mChecked.isEmpty());
        }
    }

    /**
     * 确认后把消息转发到这个群
     */
    @Override
    public void showSendMessageDialog(final TNPGroupChat group, final String myTmailId, final CTNMessage ctnMessage) {
        Context context = mView == null ? null : mView.getContext();
        // Needs an Activity for the dialog and for onBackPressed; without one, or without a group
        // or message, nothing happens.
        if (!(context instanceof Activity) || group == null || ctnMessage == null) {
            return;
        }
        final Activity activity = (Activity) context;
        String name = TextUtils.isEmpty(group.getGroupChatName()) ? group.getGroupTmail() : group.getGroupChatName();
        final ChatModel model = new ChatModel();
        model.showSendMessageDialog(activity, activity.getString(R.string.chat_relay_give, name), 1, myTmailId,
                group.getGroupTmail(), ctnMessage, new ChatDialogListener() {
                    @Override
                    public void onConfirmListener() {
                        List<CTNMessage> sent = model.sendMessage(1, myTmailId, group.getGroupTmail(), ctnMessage);
                        // A null or empty result list counts as a failure.
                        ToastUtil.showTextViewPrompt(sent == null || sent.isEmpty() ? "发送失败" : "已发送");
                        // The screen is left after either outcome.
                        activity.onBackPressed();
                    }

                    @Override
                    public void onCancelListener() {
                    }
                });
    }

    @Override
    public void onDestroyPresenter() {
        // clear unsubscribes pending loads, so onNext no longer reaches the view, and the set
        // stays usable afterwards.
        mSubscription.clear();
        mView = null;
    }
}
