/*
 * A presenter for the screen that picks a group chat to forward a message into. The group list is
 * read from the local database on a computation thread and handed to the view on the main thread,
 * with a loading dialog shown around the query. Picking a group opens a confirm dialog; on confirm
 * the message is sent, a toast is shown, the chat may be opened, and the screen is closed with a
 * back press. A drop-down lets the user switch the sending tmail. The only shared state is mView,
 * which onDestroyPresenter clears, so each async callback checks it before use.
 */
package com.calsatec.chat.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.email.t.message.R;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.bean.SearchGroupInfoBean;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.contract.ChatChooseGroupContract;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.utils.dialog.ChatDialogListener;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.common.view.panel.ListPanel;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.view.NoticeChangeTmailPanelListView;
import com.calsatec.sdk.chat.DataProvider;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TmailDetail;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatChooseGroupPresenter implements ChatChooseGroupContract.Presenter {

    private static final String TAG = "ChatChooseGroupPresenter";

    /**
     * Set in the constructor and cleared in onDestroyPresenter; callbacks that run later must
     * check it for null.
     */
    private ChatChooseGroupContract.View mView;

    public ChatChooseGroupPresenter(ChatChooseGroupContract.View view) {
        mView = view;
    }

    @Override
    public void getGroupChatsByMyTmail(String myTmail) {
        // Only onError and onNext close this dialog. onCompleted does not, so a stream that
        // completed without a value would leave it open.
        mView.showChooseGroupLoadingDialog("");
        Observable<List<TNPGroupChat>> groupObs = Observable.
                just(myTmail).
                map(new Func1<String, List<TNPGroupChat>>() {
                    @Override
                    public List<TNPGroupChat> call(String s) {
                        // A new model is created for each call; this lambda runs on the
                        // computation thread chosen by subscribeOn below.
                        ChatGroupMemberModel chatGroupMemberModel = new ChatGroupMemberModel();

                        List<TNPGroupChat> chatGroups =
                                chatGroupMemberModel.getChatGroupByTmailFromDB(s, 1);
                        return chatGroups;
                    }
                });
        // The query runs off the UI thread, and observeOn brings results back to the main thread
        // so the view can be touched safely.
        groupObs.subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<TNPGroupChat>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.cancelChooseGroupLoadingDialog();
                        }
                    }

                    @Override
                    public void onNext(List<TNPGroupChat> groupChats) {
                        // The presenter may be destroyed while the query is still running; without
                        // this check onNext would dereference a null view.
                        if (mView != null) {
                            mView.cancelChooseGroupLoadingDialog();
                            mView.showChatGroups(groupChats);
                        }
                    }
                });
    }

    @Override
    public TmailDetail getTmailDetailByTmail(String myTmail) {
        // Synchronous lookup on the caller's thread; the result is returned as-is, so it may be
        // null.
        return DataProvider.getTmailDetail(myTmail);
    }

    @Override
    public void showAvatar(String tmail, String uri, ImageView showView) {
        MessageModel.getInstance().showAvatar(uri, 1, showView);
    }

    @Override
    public void initTmailPop(final View view, String myTmail) {
        // A null anchor means no popup is built or shown.
        if (view != null) {
            // The cast needs the view's context to be an Activity; any other context throws
            // ClassCastException.
            NoticeChangeTmailPanelListView listView = new NoticeChangeTmailPanelListView((Activity) mView.getContext(), null);
            listView.setOnClickListener(new ListPanel.OnPanelItemClickListener() {
                @Override
                public void onItemClick(PanelItem result) {
                    if (result == null) {
                        IMLog.log_i(TAG, "initTmailPop -> result is null");
                    } else {
                        // The arg id of the chosen panel item is treated as the tmail, and the
                        // icon is updated for every non-null selection.
                        String tmail = result.getArgId();
                        mView.showTmailIcon(tmail);
                        // Only an id other than the literal "-100" closes the screen through
                        // setBackResult; picking "-100" updates the icon and stays.
                        if (!TextUtils.equals(tmail, "-100")) {
                            setBackResult(1, result.getArgId(), null, 100, false);
                        }
                    }
                }
            });
            listView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                }
            });
            listView.showAsDropDown(view);
        }
    }

    private Observable<List<SearchGroupInfoBean>> sortGroupChat(List<SearchGroupInfoBean> groupInfoBeans) {
        if (groupInfoBeans == null || groupInfoBeans.size() == 0) {
            return Observable.just(null);
        }
        return Observable.
                just(groupInfoBeans).
                map(new Func1<List<SearchGroupInfoBean>, List<SearchGroupInfoBean>>() {

                    @Override
                    public List<SearchGroupInfoBean> call(List<SearchGroupInfoBean> groupInfoBeen) {
                        Collections.sort(groupInfoBeen, new Comparator<SearchGroupInfoBean>() {
                            @Override
                            public int compare(SearchGroupInfoBean o1, SearchGroupInfoBean o2) {
                                return String.valueOf(o1.getType()).
                                        compareTo(String.valueOf(o2.getType()));
                            }
                        });
                        return groupInfoBeen;
                    }
                });
    }

    @Override
    public void onChatSendMessage(final CTNMessage bean, TNPGroupChat groupChat, final String dialogTitle, final boolean isOpenChat) {
        // With a missing message or group nothing happens, and no dialog or toast is shown.
        if (bean == null || groupChat == null) {
            return;
        }
        // The sender is the user's own member tmail inside the group and the talker is the group's
        // tmail; both are captured as finals for the dialog callback.
        String myFeedId = groupChat.getMyMemberTmail();
        String talker = groupChat.getGroupTmail();
        if (TextUtils.isEmpty(myFeedId)) {

        }
        final String finalMyFeedId = myFeedId;
        final String finalTalker = talker;
        // Nothing is sent until the user confirms; the dialog title is built from the
        // chat_relay_give string with dialogTitle substituted.
        new ChatModel().showSendMessageDialog((Activity) mView.getContext(), mView.getContext().getString(R.string.chat_relay_give, dialogTitle), 1, finalMyFeedId, finalTalker, bean, new ChatDialogListener() {
            @Override
            public void onConfirmListener() {
                // Order matters here: send, toast, optionally open the chat, and only then close
                // this screen, so the chat fragment is opened before the back press.
                new ChatModel().sendMessage(1, finalMyFeedId, finalTalker, bean);
                ToastUtil.showOkToast(mView.getContext().getString(R.string.chat_has, dialogTitle));
                if (isOpenChat) {
                    MessageModel.getInstance().openChatFragment(mView.getContext(), "", finalMyFeedId, finalTalker, 1, 0);
                }
                setBackResult(1, finalMyFeedId, finalTalker, Activity.RESULT_OK, true);
            }

            @Override
            public void onCancelListener() {

            }
        });
    }

    private void setBackResult(int chatType, String myFeedId, String talker, int resultCode, boolean isFinish) {
        // Closing goes through the view's Activity back press, so it is skipped once the view is
        // detached.
        if (mView != null) {
            ((Activity) mView.getContext()).onBackPressed();
        }
    }

    @Override
    public void onDestroyPresenter() {
        // Detaching the view here is what the null checks in the async callbacks guard against.
        mView = null;
    }
}
