/*
 * Shows a group's card (avatar, name, tmail address and optional description) and lets the group's
 * creator open an editor for it. While building its content it reads the user's and the group's
 * tmail from the arguments and dispatches GroupCardDetailAction. GroupCardDetailViewState answers
 * through resolve or reject under one shared tag, and resolve parses the group's vCard into the
 * fields groupAvatar, groupName and groupDesc and into the views. RxBus DataHolder events later
 * overwrite those same fields, and the edit and avatar actions pass these fields on. The edit
 * button works only after a loaded card shows that the creator's tmail equals myTemail.
 */
package com.calsatec.chat.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpVCardInfo;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GroupCardDetailFragment extends BaseTitleFragment implements Promise {
    private String myTemail;
    private String groupTmail;
    private ImageView imgBack;
    private ShapeImageView imgGroupAvatar;
    private TextView txtGroupName;
    private TextView txtGroupTmail;
    private TextView txtGroupDescription;
    private View llGroupDescription;
    private View viewSendMessage;
    private String groupAvatar;
    private String groupDesc;
    private String groupName;
    /**
     * Last group delivered to resolve; isGroupOwner reads its creator, so it must be assigned
     * before that method is called.
     */
    private TNPGroupChat tnpGroupChat;
    /**
     * Kept so updateGroupDetailUI can hide the right button later; it stays null until
     * onCreateNavigationBarByBuilder runs.
     */
    private NavigationBuilder nBuilder;
    private Subscription mSubscription;
    /**
     * Set to true only in updateGroupDetailUI, after a parsed card shows the user is the creator;
     * until a card loads, the right button does nothing.
     */
    private boolean isRightClickalbe = false;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setRight(getString(R.string.tmail_card_edit))
                .setRightColorResName("navBar_rightTitleColor")

                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        // Opens CreateGroupCardFragment in edit mode (create is false) with the
                        // current card values, which come from the last loaded card or the last
                        // RxBus update.
                        if (isRightClickalbe) {
                            Bundle bundle = new Bundle();
                            bundle.putString("group_tmail", groupTmail);
                            bundle.putString("temail", myTemail);
                            bundle.putString("from", "GroupOperator");
                            bundle.putBoolean("create", false);
                            bundle.putString("group_avatar", groupAvatar);
                            bundle.putString("group_name", groupName);
                            bundle.putString("group_desc", groupDesc);
                            MessageModel.getInstance().openSingleFragment(mNavigationBar.getContext(), bundle, CreateGroupCardFragment.class);
                        }
                    }

                    @Override
                    public void onBackClick() {
                        if (null != getActivity()) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onTitleClick(String title) {

                    }
                });
        mNavigationBar.init(builder);
        this.nBuilder = builder;
        return nBuilder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the Promise for GroupCardDetailAction, handled by
        // GroupCardDetailViewState, so the result of the dispatch in initData arrives in resolve
        // or reject; onDestroy undoes the binding.
        ActionDispatcher.getInstance().bind(GroupCardDetailAction.class, GroupCardDetailViewState.class, this);
    }

    @Override
    public View onCreateContentView() {
        View mRootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_group_card_detail, null, false);
        imgGroupAvatar = (ShapeImageView) mRootView.findViewById(R.id.img_group_avatar);
        txtGroupName = (TextView) mRootView.findViewById(R.id.txt_group_name);
        viewSendMessage = mRootView.findViewById(R.id.ll_send_message);
        txtGroupTmail = (TextView) mRootView.findViewById(R.id.txt_group_tmail);
        txtGroupDescription = (TextView) mRootView.findViewById(R.id.txt_group_description);
        llGroupDescription = mRootView.findViewById(R.id.ll_group_card_desc);
        // Lets a long description scroll inside its own text view.
        txtGroupDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        IMSkinUtils.setTextColor(txtGroupName, "text_main_color2");// 群名称
        IMSkinUtils.setTextColor(txtGroupTmail, "txt_button_Color");//群号
        IMSkinUtils.setTextColor(txtGroupDescription, "text_main_color2");//群介绍

        IMSkinUtils.setTextColor((TextView)mRootView.findViewById(R.id.label_email), "text_subtitle_color");
        IMSkinUtils.setTextColor((TextView) mRootView.findViewById(R.id.label_description), "text_subtitle_color");
        IMSkinUtils.setViewBgColor(mRootView.findViewById(R.id.line1), "separator_color");
        IMSkinUtils.setViewBgColor(mRootView.findViewById(R.id.line2), "separator_color");
        // Runs after every view has been looked up, because the load result, the bus events and
        // the click handlers all write to these views.
        initData();
        initRxBus();
        initListener();
        return mRootView;
    }

    private void initListener() {
        viewSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat between the user's tmail and the group's tmail.
                MessageModel.getInstance().openChatFragment(getActivity(), "", myTemail, groupTmail,
                        1, 0, null);
            }
        });

        imgGroupAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty avatar URL opens nothing, so a group without a photo has no viewer.
                if (!TextUtils.isEmpty(groupAvatar)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("avatar_url", groupAvatar);
                    MessageModel.getInstance().openSingleFragment(getActivity(), bundle, AvatarImageFragment.class);
                }
            }
        });
    }

    private void initRxBus() {
        // DataHolder events are delivered on the main thread, so the callback can write to the
        // views directly; the subscription is kept so onDestroy can release it.
        mSubscription = RxBus.getInstance().toObservable(CreateGroupCardFragment.DataHolder.class)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CreateGroupCardFragment.DataHolder>() {
            @Override
            public void call(CreateGroupCardFragment.DataHolder dataHolder) {
                if (dataHolder == null) {
                    return;
                }
                // Name and avatar change only when the event carries a non-empty value, while an
                // empty description clears the stored one and hides its row; an event carrying
                // only a new name keeps the old avatar but drops the description. The group tmail
                // is only displayed, and the groupTmail field keeps its value.
                if (!TextUtils.isEmpty(dataHolder.groupName)) {
                    groupName = dataHolder.groupName;
                    txtGroupName.setText(dataHolder.groupName);
                }
                if (!TextUtils.isEmpty(dataHolder.groupTmail)) {
                    txtGroupTmail.setText(dataHolder.groupTmail);
                }
                if (!TextUtils.isEmpty(dataHolder.description)) {
                    llGroupDescription.setVisibility(View.VISIBLE);
                    txtGroupDescription.setText(dataHolder.description);
                    groupDesc = dataHolder.description;
                } else {
                    llGroupDescription.setVisibility(View.GONE);
                    txtGroupDescription.setText("");
                    groupDesc = "";
                }
                if (!TextUtils.isEmpty(dataHolder.avatarUrl)) {
                    MessageModel.getInstance().showAvatar(dataHolder.avatarUrl, 1,
                            imgGroupAvatar);
                    groupAvatar = dataHolder.avatarUrl;
                }
            }
        });
    }

    private void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // When a key is absent, the user's tmail defaults to an empty string and the group
            // tmail to null; with no arguments at all, nothing is dispatched and the card stays
            // empty.
            myTemail = bundle.getString("myTmail", "");
            groupTmail = bundle.getString("groupTmail");
            ActionDispatcher.getInstance().dispatch(
                    GroupCardDetailAction.makeInitDataAction(myTemail, groupTmail));
        }
    }

    @Override
    public void resolve(String tag, LightBundle data) {
        // Only the card-loading tag is handled; before resolving, the view state puts the group
        // under key_group_chat_info.
        if ("GroupCardDetailActioninit_data_create_group".equals(tag)) {
            if (data != null) {
                tnpGroupChat = (TNPGroupChat) data.getValue("key_group_chat_info");
                updateGroupDetailUI(tnpGroupChat);
            }
        }
    }

    private void updateGroupDetailUI(TNPGroupChat groupChat) {
        // Does nothing when the group, its card text or the parsed vCard is missing, and in that
        // case the edit button stays inert.
        if (groupChat != null) {
            String groupCard = groupChat.getGroupCard();
            if (!TextUtils.isEmpty(groupCard)) {
                CdtpVCardInfo groupVcard = ContactManager.getInstance().parseVcard(groupCard);
                if (groupVcard != null) {
                    // The vCard's photo, note and name become the values later passed to the
                    // editor and to the avatar viewer.
                    groupAvatar = groupVcard.PHOTO.m_value;
                    groupDesc = groupVcard.NOTE.m_value;
                    groupName = groupVcard.N.m_value;
                    txtGroupName.setText(groupName);
                    txtGroupTmail.setText(groupTmail);
                    if (!TextUtils.isEmpty(groupDesc)) {
                        llGroupDescription.setVisibility(View.VISIBLE);
                        txtGroupDescription.setText(groupDesc);
                    } else {
                        llGroupDescription.setVisibility(View.GONE);
                        txtGroupDescription.setText("");
                    }
                    MessageModel.getInstance().showAvatar(groupAvatar, 1,
                            imgGroupAvatar);
                    // Non-creators get the right button hidden and disabled; nBuilder must already
                    // have been set by onCreateNavigationBarByBuilder at this point.
                    if (!isGroupOwner()) {
                        nBuilder.setRightShow(false);
                        isRightClickalbe = false;
                        mNavigationBar.disableRight();
                    } else {
                        isRightClickalbe = true;
                    }
                }
            }
        }
    }

    private boolean isGroupOwner() {
        // Compares the loaded group's creator tmail with the user's; TextUtils.equals also returns
        // true when both are null.
        return TextUtils.equals(tnpGroupChat.getCreatorTmail(), myTemail);
    }

    @Override
    public void reject(String tag, int errorCode, String errorMessage) {
        // The view state rejects this tag when the group is not found locally, so the user sees an
        // error toast and the card stays empty.
        if ("GroupCardDetailActioninit_data_create_group".equals(tag)) {
            ToastUtil.showErrorToast(getString(R.string.fail_get_group_card));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bus updates from reaching the views of a destroyed fragment.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        ActionDispatcher.getInstance().unBind(GroupCardDetailAction.class, this);
    }
}
