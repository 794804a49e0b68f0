/*
 * Shows one public account passed in as a TNPAppNo and lets the user subscribe, unsubscribe or
 * open a chat with it. The subscribe button requests the opposite state through
 * TNPChatService.subscribeAppNo on an io thread. Back on the main thread, it stores the returned
 * state in mAppNo and relabels the button. Only one request is tracked at a time, and it is
 * cancelled when the view is destroyed. Without a valid argument the page shows the bare layout
 * with no click handlers.
 */
package com.calsatec.notification.view;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.calsatec.chat.utils.TNPChatService;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.base.bean.TmailMetaBean;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.bean.TNPAppNo;
import com.calsatec.notification.bean.TNPAppNoList;
import com.syvero.toon.view.navigationBar.FragmentBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ToastUtil;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 公众号详情（参数 "appNo"，TNPAppNo）：头像、名字、地址与简介；“关注/取消关注”经业务接口
 * （TNPChatService.subscribeAppNo）改变订阅，“进入公众号”以我的第一个 temail 打开与它的会话（类型 103）。
 */
public class ChatAppNoDetailFragment extends BaseTitleFragment {

    static final int CHAT_TYPE_APP_NO = 103;

    private TNPAppNo mAppNo;
    private TextView mSubscribeView;
    private Subscription mSubscription;

    @Override
    public void initDataFromFront() {
        Bundle args = getArguments();
        // The instanceof check also rejects a missing argument, leaving mAppNo null.
        if (args != null && args.getSerializable("appNo") instanceof TNPAppNo) {
            mAppNo = (TNPAppNo) args.getSerializable("appNo");
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // Falls back to a fixed title string when no account was passed in.
        String title = mAppNo != null ? mAppNo.getName() : getString(R.string.notice_app_no_title);
        return FragmentBackListener.backTitle(builder, title, this);
    }

    @Override
    public View onCreateContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notice_fragment_app_no_detail, null);
        // This early return sets no texts and registers no clicks, so the handlers below can
        // assume mAppNo is set.
        if (mAppNo == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.notice_app_no_name)).setText(mAppNo.getName());
        ((TextView) view.findViewById(R.id.notice_app_no_tmail)).setText(mAppNo.getTmail());
        ((TextView) view.findViewById(R.id.notice_app_no_desc)).setText(mAppNo.getDesc());
        MessageModel.getInstance().showAvatar(mAppNo.getAvatar(), 3, mAppNo.getTmail(),
                (ImageView) view.findViewById(R.id.notice_app_no_avatar));
        mSubscribeView = (TextView) view.findViewById(R.id.notice_app_no_subscribe);
        mSubscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the locally stored state. The label changes only when
                // the request succeeds.
                changeSubscribe(!mAppNo.isSubscribed());
            }
        });
        view.findViewById(R.id.notice_app_no_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAppNo();
            }
        });
        // Sets the initial label from the stored state before any request is made.
        refreshSubscribe();
        return view;
    }

    private void refreshSubscribe() {
        // Null before the content view is built and after onDestroyView. The check keeps a late
        // call from touching a released view.
        if (mSubscribeView != null) {
            mSubscribeView.setText(mAppNo.isSubscribed() ? R.string.notice_app_no_unsubscribe : R.string.notice_app_no_subscribe);
        }
    }

    private void changeSubscribe(final boolean subscribe) {
        // A second tap cancels the request still in flight, so only the latest tap's result is
        // applied.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = TNPChatService.subscribeAppNo(subscribe, mAppNo.getId(), mAppNo.getTmail())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<TmailMetaBean, TNPAppNoList>>() {
                    @Override
                    public void call(Pair<TmailMetaBean, TNPAppNoList> result) {
                        List<TNPAppNo> list = result == null || result.second == null ? null : result.second.getList();
                        // Uses the first returned account's state when the response carries a
                        // list. Otherwise it assumes the request did what was asked; for example,
                        // subscribe true with an empty list sets subscribed to true.
                        mAppNo.setSubscribed(list != null && !list.isEmpty() ? list.get(0).isSubscribed() : subscribe);
                        refreshSubscribe();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the stored state and the label stay as they were.
                        ToastUtil.showErrorToast(throwable.getMessage());
                    }
                });
    }

    private void enterAppNo() {
        List<String> temails = new TmailInitManager().getTemails();
        // Needs at least one local temail and the account's address. The chat is opened from the
        // first temail in TmailInitManager's list.
        if (temails.isEmpty() || TextUtils.isEmpty(mAppNo.getTmail())) {
            return;
        }
        MessageModel.getInstance().openChatFragment(getActivity(), mAppNo.getName(), temails.get(0),
                mAppNo.getTmail(), CHAT_TYPE_APP_NO);
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending request so its callback no longer updates this fragment.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        mSubscribeView = null;
        super.onDestroyView();
    }
}
