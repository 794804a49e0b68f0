/*
 * Group chat screen built on ChatBaseFragment. initChatInfo creates the group presenter and
 * registers it, then subscribes to RxBus updates for the group name and avatar before the base
 * initialisation runs. Header setup loads the avatar and makes a tap on the navigation bar open
 * GroupCardDetailFragment. The title is built by reading the member count from the presenter on a
 * computation thread and applying it to the navigation builder on the main thread. onDestroy
 * releases the bus subscription.
 */
package com.calsatec.chat.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syvero.panel.widgets.MessageHelperView;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.chat.contract.ChatGroupContract;
import com.calsatec.chat.presenter.ChatGroupPresenter;
import com.calsatec.module.MessageModel;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 群聊天界面
 * 点击标题栏进入群名片
 */
public class ChatGroupFragment extends ChatBaseFragment implements ChatGroupContract.GroupChatView {

    /**
     * Assigned once in initChatInfo. The title and clear paths dereference it without a null
     * check, so they rely on initChatInfo having run first.
     */
    private ChatGroupContract.GroupChatPresenter mChatGroupPresenter;
    /**
     * Kept so that onDestroy can unsubscribe from the group-card update stream.
     */
    private Subscription mSubscription;//Rxbus

    @Override
    protected void initChatInfo() {
        // The presenter and the bus subscription are created before super.initChatInfo(). If the
        // base initialisation calls back into the title or clear paths, mChatGroupPresenter is
        // already non-null.
        mChatGroupPresenter = new ChatGroupPresenter(this);
        setPresenter(mChatGroupPresenter);
        initRxBus();
        super.initChatInfo();
    }

    @Override
    public void clearChatMessages() {
        super.clearChatMessages();
        // The base class clears its messages first, and only then is the presenter's message list
        // re-initialised.
        mChatGroupPresenter.initChatMessages(null);
    }

    @Override
    public void changeChatTmails(String myTmail, String talkerTmail, int chatType) {
        // Only forwards the new ids and chat type to the child chat fragment. The header and the
        // presenter are not touched here.
        mChatFragment.initIds(myTmail, talkerTmail, chatType);
    }
    //title直接带人数格式：群聊(10)
    @Override
    public void setChatViewHeadTitle(String headTitle) {
        if (TextUtils.isEmpty(headTitle)) {
            headTitle = "群聊";
        }
        // A final copy is needed because the anonymous subscriber below reads the title.
        final String finalHeadTitle = headTitle;
        //rx取出人数，组装title
        Observable.just(headTitle)
                .map(new Func1<String, Long>() {
                    @Override
                    public Long call(String s) {
                        // The incoming string is ignored; the title comes from finalHeadTitle
                        // instead. The count is read on the computation scheduler and delivered on
                        // the main thread, where the navigation views may be changed.
                        return mChatGroupPresenter.getCurMemberNum();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long memberCount) {
                        // A null builder leaves the bar unchanged.
                        NavigationBuilder builder = mChatFragment.getNavigationBuilder();
                        if (builder != null) {
                            StringBuilder title = new StringBuilder();
                            title.append(finalHeadTitle);
                            // For example, a title of "Team" with 10 members becomes "Team(10)"
                            // with title mode 0. With a count of 0 or below, the text stays "Team"
                            // and the mode is 3.
                            if (memberCount > 0) {
                                title.append("(").append(memberCount).append(")");
                                //show ellipsis
                                builder.setTitleEs(0);
                            } else {
                                //show max length
                                builder.setTitleEs(3);
                            }
                            // The builder is only edited locally, so the result takes effect only
                            // through updateNavigation.
                            builder.setTitle(title.toString());
                            mChatFragment.updateNavigation(builder);
                        }
                    }
                });
    }

    /**
     * init card view header
     * 1.icon
     * 2.title
     */
    @Override
    public void setChatViewHeader(final String myTemail, final String talkerTmail, String headTitle, String avatarId) {
        //set icon and title
        NavigationBar bar = mChatFragment.getNavigationBar();
        // The avatar and click listener need both the bar and its image view. The title below is
        // still set when either is missing.
        if (bar != null && bar.getShapeImageView() != null) {
            ShapeImageView icon = bar.getShapeImageView();
            MessageModel.getInstance().showAvatar(avatarId, 1, icon);
            // The listener captures the ids passed to this call, so the group card opens for those
            // ids even if changeChatTmails later switches the child fragment.
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("myTmail", myTemail);
                    bundle.putString("groupTmail", talkerTmail);
                    MessageModel.getInstance().openSingleFragment(getActivity(), bundle, GroupCardDetailFragment.class);
                }
            });
        }
        // Falls back to the talker tmail when there is no title. setChatViewHeadTitle then appends
        // the member count.
        setChatViewHeadTitle(TextUtils.isEmpty(headTitle) ? talkerTmail : headTitle);
    }

    /**
     * 监听修改群名称或群头像
     */
    private void initRxBus() {
        // Events are delivered on the main thread because the handler updates the title and the
        // icon.
        mSubscription = RxBus.getInstance().toObservable(CreateGroupCardFragment.DataHolder.class).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CreateGroupCardFragment.DataHolder>() {
            @Override
            public void call(CreateGroupCardFragment.DataHolder dataHolder) {
                // Each field is applied independently. An empty name keeps the current title and
                // an empty avatar keeps the current icon. A new name triggers a fresh member-count
                // lookup through setChatViewHeadTitle.
                if (dataHolder != null) {
                    if (!TextUtils.isEmpty(dataHolder.groupName)) {
                        String groupName = dataHolder.groupName;
                        setChatViewHeadTitle(groupName);
                    }
                    if (!TextUtils.isEmpty(dataHolder.avatarUrl)) {
                        NavigationBar bar = mChatFragment.getNavigationBar();
                        if (bar != null && bar.getShapeImageView() != null) {
                            ShapeImageView icon = bar.getShapeImageView();
                            MessageModel.getInstance().showAvatar(dataHolder.avatarUrl, 1, icon);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initCommonView(int chatType, String myTemail, String talkerTemail) {
        super.initCommonView(chatType, myTemail, talkerTemail);
        if (mChatFragment != null) {
            NavigationBar bar = mChatFragment.getNavigationBar();
            NavigationBuilder builder = mChatFragment.getNavigationBuilder();
            if (builder != null) {
                //必须修改builder，这样setBuilder后才会刷新TitleBar右边按钮
                builder.setRightShow(true);
                mChatFragment.updateNavigation(builder);
            }
            if (bar != null) {
                // The right icon is refreshed on the bar itself, after the builder update has
                // re-shown the right button.
                bar.refreshRightIcon("icon_navigation_chat_setting");
            }
        }
    }

    @Override
    protected int getInputType() {
        return MessageHelperView.CONTTROL_GROUP_TYPE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the field makes a second onDestroy skip the unsubscribe.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

}
