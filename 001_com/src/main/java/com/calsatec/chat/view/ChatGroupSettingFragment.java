/*
 * Builds the settings screen for one group chat and keeps it in step with an activity-scoped
 * ChatGroupSettingViewModel. The layout is inflated and themed, the ViewModel is bound to the
 * ActionDispatcher, and LiveData observers copy its values into labels, row visibility and a few
 * fields. Row clicks either open other screens through MessageModel or dispatch
 * ChatGroupSettingAction objects that the bound ViewModel handles. Fields such as tnpGroupChat,
 * isCurrentTmailGroupOwner and exitPopDialogTip are filled only by those observers, so handlers
 * check for null until the first update arrives. A card chosen on another screen arrives over
 * RxBus and changes which card UID is used; Rx subscriptions are collected and cancelled in
 * onDestroy along with the dispatcher unbinding.
 */
package com.calsatec.chat.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.NetworkUtils;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.view.invitationlist.TmailInvitationListFragment;
import com.calsatec.chat.viewmodel.ChatGroupSettingViewModel;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.notification.search.localsearch.TmailSearchFragment;
import com.calsatec.notification.selectvcard.groupchatselectvcard.TmailGroupChatSelectVcardFragment;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 群聊
 */
public class ChatGroupSettingFragment extends BaseTitleFragment implements View.OnClickListener {
    private static final String TAG = ChatGroupSettingFragment.class.getSimpleName();

    private View lldeleteallhistory, llgroupmanager, llinvitemember, lladdgroupmember;
    private View llexitgroup, llgroupcard, llgroupmember, llviewgroupchathistory;
    private CheckBox cbisvipswitch, cbgroupmessagenodisturb;
    private TextView txtexitgroup, txtgroupaddress, tvinvitecount;
    private TextView txtmycardingroup, txtgroupmembernumber;
    private View llcontainer, scrollView;
    private View llmycardingroup;
    /**
     * QR kind passed to openQRTmail together with the group's tmail so the QR screen shows a group
     * code.
     */
    public static final int GROUP_QR_TYPE = 1;
    private View line1, line2, line3, line4, line5, line6, llgroupaddress, llgroupqr;
    private View llremoveGroupMemeber, llgrouppolicy;
    /**
     * Latest group snapshot pushed by the ViewModel's LiveData; null until the first emission,
     * which is why member, QR-less and card actions check it first.
     */
    private TNPGroupChat tnpGroupChat;

    // 标识当前用户是否是群主
    private boolean isCurrentTmailGroupOwner;

    /**
     * Identity values read from the fragment arguments in initData; they stay null when no
     * arguments were supplied.
     */
    private String myTmail;
    private String talkerTmail;
    private String sessionId;

    // 提示Pop信息
    private String exitPopDialogTip = null;

    // 群名片
    private CdtpCard cdtpCard;
    /**
     * Once a card arrives on RxBus this flips to true for the fragment's lifetime, and getCardUid
     * then reads the UID from cdtpCard instead of the member's stored vCard.
     */
    private boolean isComeFromSelCard = false;
    /**
     * Holds the RxBus receiver and the remove-member chain so onDestroy can cancel both at once.
     */
    private CompositeSubscription mSubscription;

    /**
     * Obtained from the activity, so other fragments of the same activity that ask
     * ViewModelProviders for this class share the same instance.
     */
    private ChatGroupSettingViewModel viewModel;

    /**
     * Reuses the builder handed in or creates one, then sets a back-arrow-and-title bar whose back
     * button forwards to the activity's own back handling.
     */
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        if (navigationBuilder == null) {
            navigationBuilder = new NavigationBuilder();
        }
        navigationBuilder.setTitle(getString(R.string.setting));
        navigationBuilder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                // The fragment can already be detached when the click is delivered, in which case
                // the back press is simply dropped.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        return navigationBuilder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setSelectCardReceiver so the bus subscription has a container to be added
        // to; this runs before any view or ViewModel exists.
        mSubscription = new CompositeSubscription();
        setSelectCardReceiver();
    }

    @Override
    public View onCreateContentView() {
        // Inflated without a parent; the base title fragment places the returned view itself.
        View view = LayoutInflater.from(getContext()).inflate(com.email.t.message.R.layout.fragment_chat_group_setting, null, false);

        lldeleteallhistory = view.findViewById(R.id.ll_delete_all_history);
        llgroupmanager = view.findViewById(R.id.ll_group_manager);
        llinvitemember = view.findViewById(R.id.ll_invite_member);
        lladdgroupmember = view.findViewById(R.id.ll_add_group_member);
        llexitgroup = view.findViewById(R.id.ll_exit_group);
        txtexitgroup = view.findViewById(R.id.txt_exit_group);

        cbisvipswitch = view.findViewById(R.id.cb_is_vip_switch);

        cbgroupmessagenodisturb = view.findViewById(R.id.cb_group_message_no_disturb);
        llviewgroupchathistory = view.findViewById(R.id.ll_view_group_chat_history);
        txtgroupaddress = view.findViewById(R.id.txt_group_address);
        llmycardingroup = view.findViewById(R.id.ll_my_card_in_group);
        txtmycardingroup = view.findViewById(R.id.txt_my_card_in_group);
        llgroupcard = view.findViewById(R.id.ll_group_card);
        llgroupmember = view.findViewById(R.id.ll_group_member);
        txtgroupmembernumber = view.findViewById(R.id.txt_group_member_number);
        tvinvitecount = view.findViewById(R.id.tv_invite_count);
        llgroupaddress = view.findViewById(R.id.ll_group_address);
        llgroupqr = view.findViewById(R.id.ll_group_qr);

        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        line4 = view.findViewById(R.id.line4);
        line5 = view.findViewById(R.id.line5);
        line6 = view.findViewById(R.id.line6);
        llremoveGroupMemeber = view.findViewById(R.id.ll_remove_group_manager);

        llgrouppolicy = view.findViewById(R.id.ll_group_policy);
        llcontainer = view.findViewById(R.id.ll_container);
        scrollView = view.findViewById(R.id.scroll_view);
        // Rows that get the themed item background; every id must exist in the layout or the loop
        // throws on a null view.
        View[] itemViews = {lladdgroupmember, llgroupmember, llinvitemember, llgroupcard, llmycardingroup, llgroupaddress, llgrouppolicy, llgroupqr, llremoveGroupMemeber, llviewgroupchathistory};

        for (View v : itemViews) {
            IMSkinUtils.setViewBgColor(v, "backgroundColor");
        }

        // Only a GradientDrawable background can be recoloured this way; any other background type
        // keeps its layout colour.
        if (txtmycardingroup.getBackground() instanceof GradientDrawable) {
            GradientDrawable shapeDrawable = (GradientDrawable) txtmycardingroup.getBackground();
            shapeDrawable.setColor(ThemeConfigUtil.getColor("mail_normalColor"));
            txtmycardingroup.setBackground(shapeDrawable);
        }

        // 背景色
        IMSkinUtils.setViewBgColor(llcontainer, "backgroundColor_dark");
        IMSkinUtils.setViewBgColor(scrollView, "backgroundColor_dark");
        //标题颜色
        TextView label_addgroupmember = view.findViewById(R.id.label_addgroupmember);
        TextView label_group_book = view.findViewById(R.id.label_group_book);
        TextView label_invite_list = view.findViewById(R.id.label_invite_list);
        TextView label_group_card = view.findViewById(R.id.label_group_card);
        TextView label_card_in_group = view.findViewById(R.id.label_card_in_group);
        TextView label_group_address = view.findViewById(R.id.label_group_address);
        TextView label_remove_group_member = view.findViewById(R.id.label_remove_group_member);
        TextView label_view_group_chat_history = view.findViewById(R.id.label_view_group_chat_history);
        TextView label_group_qr = view.findViewById(R.id.label_group_qr);

        // All row titles, including the card name label, share one themed text colour.
        TextView[] titleViews = {label_addgroupmember, label_group_book, label_invite_list, label_group_card, label_card_in_group, txtmycardingroup, label_group_address, label_remove_group_member, label_view_group_chat_history, label_group_qr};
        for (TextView textView : titleViews) {
            IMSkinUtils.setTextColor(textView, "text_main_color2");
        }
        //群策略
        TextView group_policy_everybody = view.findViewById(R.id.label_group_policy_everybody);
        IMSkinUtils.setTextColor(group_policy_everybody, "text_placeholder_color");
        //辅助色
        IMSkinUtils.setTextColor(txtgroupmembernumber, "text_subtitle_color");
        IMSkinUtils.setTextColor(txtgroupaddress, "text_subtitle_color");
        IMSkinUtils.setTextColor(tvinvitecount, "text_subtitle_color");


        // Separator views get the themed separator colour; some of them are later hidden by the
        // owner, invite and group-type observers.
        View[] lineViews = {line1, line2, line3, line4, line5, line6};
        for (View v1 : lineViews) {
            IMSkinUtils.setViewBgColor(v1, "separator_color");
        }

        // Must run before addObservers, which dereferences viewModel, and before initData, whose
        // dispatched init action reaches the ViewModel only through this binding.
        viewModel = ViewModelProviders.of(getActivity()).get(ChatGroupSettingViewModel.class);
        ActionDispatcher.getInstance().bind(ChatGroupSettingAction.class, ChatGroupSettingState.class, viewModel);

        addObservers();

        // Observers are registered first so the values produced by the init action are shown as
        // soon as the ViewModel posts them.
        initData();
        initListener();

        return view;
    }

    /**
     * Each observer is tied to the fragment's lifecycle, so updates arrive only while it is active
     * and stop after it is destroyed.
     */
    private void addObservers() {
        Observer<TNPGroupChat> observerTNPGroupChat = new Observer<TNPGroupChat>() {
            @Override
            public void onChanged(@Nullable TNPGroupChat groupChat) {
                // Cached rather than rendered; click handlers and getCardUid read this copy later.
                tnpGroupChat = groupChat;
            }
        };
        Observer<String> observerContactCount = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // The member count arrives as text and is inserted into the group_members format,
                // e.g. "5" fills the placeholder of that string.
                txtgroupmembernumber.setText(String.format(getResources().getString(R.string.group_members), s));
            }
        };
        Observer<String> observerGroupAddr = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                txtgroupaddress.setText(s);
            }
        };
        Observer<String> observerCardInGroup = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                txtmycardingroup.setText(s);
            }
        };
        Observer<Boolean> observerIsOwner = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isOwner) {
                // A null value changes nothing; true shows the remove-member row and its
                // separator, picks the owner dialog text, and sets the flag onQuitChatGroup uses
                // to choose dissolving over leaving.
                if (isOwner != null) {
                    if (isOwner) {
                        llremoveGroupMemeber.setVisibility(View.VISIBLE);
                        line3.setVisibility(View.VISIBLE);
                        exitPopDialogTip = getString(R.string.remove_and_quit_chat_group_hint_owner);
                        isCurrentTmailGroupOwner = true;
                    } else {
                        llremoveGroupMemeber.setVisibility(View.GONE);
                        line3.setVisibility(View.GONE);
                        exitPopDialogTip = getString(R.string.remove_and_quit_chat_group_hint_member);
                        isCurrentTmailGroupOwner = false;
                    }
                }
            }
        };
        Observer<Integer> observerInviteCount = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                // Zero hides the invitation row and its separator, a positive count shows them
                // with the count in the group_members format, and a negative or null count leaves
                // the row as it was.
                if (count != null) {
                    if (count == 0) {
                        llinvitemember.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    } else if (count > 0) {
                        llinvitemember.setVisibility(View.VISIBLE);
                        line2.setVisibility(View.VISIBLE);
                        tvinvitecount.setText(String.format(getResources().getString(R.string.group_members), String.valueOf(count)));
                    }
                }
            }
        };
        Observer<Integer> observerGroupType = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer type) {
                // Friend groups hide the QR row, open and cooperative groups show it, and any
                // other type value leaves the previous visibility untouched.
                if (type != null) {
                    if (type == TNPGroupChat.GROUP_TYPE_FRIEND) {
                        llgroupqr.setVisibility(View.GONE);
                        line4.setVisibility(View.GONE);
                    } else if (type == TNPGroupChat.GROUP_TYPE_OPEN || type == TNPGroupChat.GROUP_TYPE_COOPERATE) {
                        llgroupqr.setVisibility(View.VISIBLE);
                        line4.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        Observer<String> observerQuitGroup = new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Only this action type string reacts; it sends the user to the main activity,
                // which is how a completed quit or dissolve leaves this screen.
                if ("live_data_action_type_quit_group".equals(s)) {
                    MessageModel.getInstance().openMainActivity(getActivity());
                }
            }
        };

        viewModel.getLiveTnpGroupChat().observe(this, observerTNPGroupChat);
        viewModel.getContactCount().observe(this, observerContactCount);
        viewModel.getGroupAddr().observe(this, observerGroupAddr);
        viewModel.getCardInGroup().observe(this, observerCardInGroup);
        viewModel.getInviteCount().observe(this, observerInviteCount);
        viewModel.getIsCurrentTmailGroupOwner().observe(this, observerIsOwner);
        viewModel.getGroupType().observe(this, observerGroupType);
        viewModel.getActionType().observe(this, observerQuitGroup);
    }

    /**
     * Without arguments nothing is dispatched and the fields stay null, so the screen keeps its
     * layout defaults and most actions are skipped by their guards.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            myTmail = bundle.getString("myTmail");
            talkerTmail = bundle.getString("talkerTmail");
            sessionId = bundle.getString("session_id");
            // The whole argument bundle goes to the init action, so the ViewModel reads its own
            // keys from it in addition to the three copied here.
            ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeInitDataAction(bundle));
        }
    }

    /**
     * Every view in this array must be non-null; one click listener serves all of them and onClick
     * tells them apart by view id.
     */
    private void initListener() {
        View[] itemViews = {llgroupcard, llmycardingroup, llgroupmember, llviewgroupchathistory,
                cbgroupmessagenodisturb, lladdgroupmember, cbisvipswitch, llexitgroup, llinvitemember, llremoveGroupMemeber,
                lldeleteallhistory, llgroupqr};
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Branches compare ids in turn; an id that matches none of them does nothing.
        int id = v.getId();

        if (id == R.id.ll_group_card) {//群名片
            openGroupCard();

        } else if (id == R.id.ll_my_card_in_group) {//在群里的名片
            selectCardInGroup();

        } else if (id == R.id.ll_group_member) {//群成员
            // Opening the member list needs an activity, both tmails and a loaded group, because
            // the member list is taken from the cached snapshot.
            if (getActivity() != null && !TextUtils.isEmpty(myTmail) && !TextUtils.isEmpty(talkerTmail) && tnpGroupChat != null) {
                MessageModel.getInstance().openGroupMember(getActivity(), myTmail, talkerTmail, tnpGroupChat.getMembers());
            }
        } else if (id == R.id.ll_group_qr) {
            openGroupQR();

        } else if (id == R.id.ll_view_group_chat_history) {//查看聊天记录

            openSearch(myTmail, talkerTmail, sessionId);

        } else if (id == R.id.ll_exit_group) {//退出聊天
            showExitPop();

        } else if (id == R.id.ll_add_group_member) {//添加成员

            // Before the group has loaded there is no member list to mark as already joined, so
            // the click is ignored.
            if (tnpGroupChat != null) {
                goToChooseContact(tnpGroupChat.getMembers());//选择联系人
            }

        } else if (id == R.id.ll_invite_member) {//邀请成员确认

            invateMember();
        } else if (id == R.id.ll_remove_group_manager) {//移除群成员

            removeGroupMemeber();
        } else if (id == R.id.ll_delete_all_history) { // 删除所有聊天记录

            deleteAllChatHistory();
        }
    }

    /**
     * The group is identified by talkerTmail, the same value used as the group address in the quit
     * and dissolve actions.
     */
    private void openGroupQR() {
        MessageModel.getInstance().openQRTmail(getActivity(), talkerTmail, GROUP_QR_TYPE);
    }

    private void deleteAllChatHistory() {
    }

    /**
     * 移除群成员
     */
    private void removeGroupMemeber() {
        // The chain has no scheduler, so the lookup and the subscriber run at once on the calling
        // UI thread; members is null when the group has not loaded yet and is passed on as is.
        Subscription subscription = Observable.just(talkerTmail).map(new Func1<String, List<TNPGroupChatMember>>() {
            @Override
            public List<TNPGroupChatMember> call(String s) {
                return tnpGroupChat == null ? null : tnpGroupChat.getMembers();
            }
        }).subscribe(new Action1<List<TNPGroupChatMember>>() {
            @Override
            public void call(List<TNPGroupChatMember> members) {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("my_tmail", myTmail);
                // Operation code 4 together with an empty selected list sets up the shared
                // SelectContactHelper for picking members to remove.
                paramMap.put("operateType", 4);
                paramMap.put("title", getContext().getString(R.string.chat_group_remove_members));
                paramMap.put("all_list", members);
                paramMap.put("selected_list", new ArrayList<TNPGroupChatMember>());
                paramMap.put("item_select_type", 2);
                SelectContactHelper.getInstance().initDataAndListener(paramMap, new SelectContactHelper.SelectContactActionListener() {
                    @Override
                    public void onRightConfirmButtonAction(String dataJson, Activity activity) {

                        // The picker returns its choice as JSON, which is parsed into TmailDetail
                        // objects and dispatched as a removal for this group.
                        List<TmailDetail> joinTmails = JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class);
                        ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeRemoveGroupMemberAction(myTmail, talkerTmail, joinTmails));

                        // Closes the picker screen after dispatching; a null activity just skips
                        // the close.
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }

                    @Override
                    public void onLeftBackButtonAction() {

                    }
                });
                // The helper singleton is configured just before this screen opens, so the
                // listener set above is the one in force when it confirms.
                MessageModel.getInstance().openSingleFragment(getContext(), "", null, ChatGroupRemoveMemberFragment.class);
            }
        });
        // Added so it is cancelled in onDestroy, although Observable.just has normally completed
        // by this point.
        mSubscription.add(subscription);
    }

    /**
     * Hands on the same three keys that initData reads, so the invitation list works with the same
     * user, group and session.
     */
    private void invateMember() {
        Bundle bundle = new Bundle();
        bundle.putString("myTmail", myTmail);
        bundle.putString("talkerTmail", talkerTmail);
        bundle.putString("session_id", sessionId);
        MessageModel.getInstance().openSingleFragment(getContext(), bundle, TmailInvitationListFragment.class);
    }

    /**
     * Opens the local search screen scoped to this conversation; its keys use the a_ prefix and a
     * fixed search type constant, unlike the other bundles here.
     */
    public void openSearch(String myTemail, String talkerTemail, String sessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("a_my_temail", myTemail);
        bundle.putString("a_talker_temail", talkerTemail);
        bundle.putString("a_session_id", sessionId);
        bundle.putInt("a_search_type", 1002);
        MessageModel.getInstance().openSingleFragment(getContext(), "", bundle, TmailSearchFragment.class);
    }

    /**
     * Unbinding stops the dispatcher routing actions to the shared ViewModel for this screen, and
     * unsubscribing ends the RxBus receiver so no card reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionDispatcher.getInstance().unBind(ChatGroupSettingAction.class, viewModel);
        mSubscription.unsubscribe();
    }

    /* 弹出dialog */
    public void showExitPop() {
        // The dialog text is whatever the owner observer last set; before that observer fires it
        // is null.
        if (getActivity() != null) {
            MessageModel.getInstance().showDialogWithNoTitle(getActivity(), exitPopDialogTip, getString(R.string.cancel),
                    getString(R.string.chat_exit), 0, getActivity().getResources().getColor(R.color.c14), new Resolve<Integer>() {

                        @Override
                        public void call(Integer type) {

                            // Only callback value 1 leads to leaving the group; any other value
                            // closes without action.
                            switch (type) {
                                case 1:
                                    // Without a network a toast is shown and nothing is
                                    // dispatched, so the session stays in place.
                                    if (!NetWorkUtils.isNetworkAvailable(TAppManager.getContext())) {
                                        ToastUtil.showVerboseToast(getActivity().getString(R.string.message_no_net_hint));
                                        return;
                                    }
                                    onQuitChatGroup();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * The owner dissolves the group and anyone else leaves it; in both cases the local session is
     * deleted straight after dispatching, without waiting for a result.
     */
    private void onQuitChatGroup() {
        if (isCurrentTmailGroupOwner) {
            destroyGroupChat(myTmail, talkerTmail);
        } else {
            quitChatGroup(talkerTmail, myTmail);
        }
        ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.deleteSessionByTalkerTemail(talkerTmail));
    }

    /**
     * 退出群聊
     */
    private void quitChatGroup(String talkerTmail, String myTmail) {
        // The parameters arrive as talker then self, but the action is built as self then talker,
        // so callers must keep that order.
        ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeQuitGroupAction(myTmail, talkerTmail));
    }

    /**
     * 解散群聊，仅群主拥有权利
     */
    private void destroyGroupChat(String myTmail, String talkerTmail) {
        // Takes self then talker, the reverse of quitChatGroup's parameter order.
        ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeDestoryGroupAction(myTmail, talkerTmail));
    }

    /**
     * 选择联系人,切记，选择联系人的时候需要把默认已经加入了群的tmail标记出来
     */
    private void goToChooseContact(List<TNPGroupChatMember> groupChatMembers) {
        // Collects the tmails of current members, skipping empty ones, so the picker can mark them
        // as already joined; members a, "" and b give [a, b].
        List<String> joinedTmails = new ArrayList<>();
        if (groupChatMembers != null && groupChatMembers.size() > 0) {
            for (TNPGroupChatMember member : groupChatMembers) {
                if (!TextUtils.isEmpty(member.getMemberTmail())) {
                    joinedTmails.add(member.getMemberTmail());
                }
            }
        }
        // Operation code 3 configures the picker for adding members to the group; confirming adds
        // the chosen contacts and closes the picker.
        buildFriendTmail(joinedTmails, 3, new SelectContactHelper.SelectContactActionListener() {
            @Override
            public void onRightConfirmButtonAction(String dataJson, Activity activity) {
                List<TmailDetail> joinTmails = JsonConversionUtil.fromJsonList(dataJson, TmailDetail.class);
                addNewMemberToGroup(joinTmails);
                activity.onBackPressed();
            }

            @Override
            public void onLeftBackButtonAction() {

            }
        });
        // The contact screen is opened only after the helper has been given the selected list and
        // listener above.
        MessageModel.getInstance().openContactFragment(getActivity(), "", null);
    }

    /**
     * 添加新成员联系人到群
     */
    private void addNewMemberToGroup(List<TmailDetail> joinTmails) {
        // An empty or null pick does nothing; the network check and the check that the user is
        // still a member each stop the invite with a prompt.
        if (joinTmails == null || joinTmails.size() == 0)
            return;
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtil.showTextViewPrompt(getContext().getString(R.string.message_no_net_hint));
            return;
        }
        if (!isInGroupMember(myTmail)) {
            ToastUtil.showTextViewPrompt(getContext().getString(R.string.activity_not_in_chat_group));
            return;
        }
        // Each new member's nickname and avatar are filled from the first two entries of the array
        // ChatUtils returns for that pair of tmails before the invite is dispatched.
        for (TmailDetail detail : joinTmails) {
            String[] info = ChatUtils.getTmailRNT(myTmail, detail.getTmail());
            detail.setNickname(info[0]);
            detail.setAvatar(info[1]);
        }
        ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeInviteJoinGroupAction(joinTmails));
    }

    /**
     * Linear search over the cached members; it returns false when the group has not loaded or has
     * no members, and TextUtils.equals lets a null tmail match a null member tmail.
     */
    private boolean isInGroupMember(String tmail) {
        if (tnpGroupChat == null || tnpGroupChat.getMembers() == null || tnpGroupChat.getMembers().size() == 0)
            return false;
        List<TNPGroupChatMember> members = tnpGroupChat.getMembers();
        for (TNPGroupChatMember member : members) {
            if (TextUtils.equals(tmail, member.getMemberTmail())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the shared SelectContactHelper with the current user, the operation code, a title, the
     * already-joined tmails and the item selection type, then attaches the listener.
     */
    private void buildFriendTmail(List<String> joinedTmails, int operateType, SelectContactHelper.SelectContactActionListener actionListener) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("my_tmail", myTmail);
        paramMap.put("operateType", operateType);
        paramMap.put("title", getContext().getResources().getString(R.string.chat_create_group_choose_contact));
        paramMap.put("selected_list", joinedTmails);
        paramMap.put("item_select_type", 2);
        SelectContactHelper.getInstance().initDataAndListener(paramMap, actionListener);
    }

    /**
     * 群名片
     */
    private void openGroupCard() {
        // Needs the loaded group to know its tmail; before that the click is ignored.
        if (null != tnpGroupChat) {
            Bundle bundle = new Bundle();
            bundle.putString("myTmail", myTmail);
            bundle.putString("groupTmail", tnpGroupChat.getGroupTmail());
            MessageModel.getInstance().openSingleFragment(getActivity(), bundle, GroupCardDetailFragment.class);
        }
    }

    /**
     * 在群内个人名片
     */
    private void selectCardInGroup() {
        // The UID handed on may be null when no card UID could be found, in which case the
        // selection screen receives a null uid.
        if (null != tnpGroupChat) {
            Bundle bundle = new Bundle();
            bundle.putString("tmail", myTmail);
            String uid = getCardUid();
            bundle.putString("uid", uid);
            MessageModel.getInstance().openSingleFragment(getActivity(), bundle, TmailGroupChatSelectVcardFragment.class);
        }
    }

    /**
     * 获取我在群里的名片ID
     */
    private String getCardUid() {
        // Before a card is chosen the UID comes from the current user's stored member vCard;
        // afterwards it comes from the card received over RxBus. The loop does not stop at the
        // first match, so if several members share myTmail the last one with a UID wins; null is
        // returned when nothing yields a non-empty UID.
        String uid = null;
        if (!isComeFromSelCard) {
            List<TNPGroupChatMember> members = tnpGroupChat == null ? null : tnpGroupChat.getMembers();
            if (members != null && members.size() > 0) {
                for (TNPGroupChatMember groupChatMember : members) {
                    if (TextUtils.equals(myTmail, groupChatMember.getMemberTmail())) {
                        CdtpVCardInfo cardInfo = ContactManager.getInstance().parseVcard(groupChatMember.getMemberVCard());
                        if (cardInfo != null) {
                            if (cardInfo.UID != null && !TextUtils.isEmpty(cardInfo.UID.m_value)) {
                                uid = cardInfo.UID.m_value;
                            }
                        }
                    }
                }
            }
        } else {
            if (cdtpCard != null) {
                CdtpVCardInfo cardInfo = ContactManager.getInstance().parseVcard(cdtpCard.getContent());
                if (cardInfo != null) {
                    if (cardInfo.UID != null && !TextUtils.isEmpty(cardInfo.UID.m_value)) {
                        uid = cardInfo.UID.m_value;
                    }
                }
            }
        }
        return uid;
    }

    /**
     * 订阅选中的群内名片
     */
    public void setSelectCardReceiver() {
        // Listens for CdtpCard events from anywhere in the app; observeOn moves the subscriber to
        // the main thread, which setValue on LiveData requires.
        Subscription subscription = RxBus.getInstance().toObservable(CdtpCard.class)
                .map(new Func1<CdtpCard, CdtpCard>() {
                    @Override
                    public CdtpCard call(CdtpCard bean) {
                        // A null event passes through unchanged; a card is stored as the user's
                        // member card only once the group has loaded, but it is still shown either
                        // way.
                        if (bean == null) {
                            bean = null;
                        } else {
                            if (tnpGroupChat != null) {
                                GroupChatManager.getInstance().updateMemberCardInfo(myTmail, tnpGroupChat.getGroupTmail(), bean.getContent());
                            }
                        }
                        return bean;
                    }
                }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CdtpCard>() {
                    @Override
                    public void call(CdtpCard bean) {
                        // Marks that the UID must now come from this card and shows its name
                        // through the ViewModel, which the card observer then renders.
                        if (bean != null) {
                            isComeFromSelCard = true;
                            cdtpCard = bean;
                            viewModel.getCardInGroup().setValue(bean.getName());

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors are only printed.
                        e.printStackTrace();
                    }
                });
        // The method is public and may run before onCreate has created the container, so one is
        // created here when missing.
        if (mSubscription == null) {
            mSubscription = new CompositeSubscription();
        }
        mSubscription.add(subscription);
    }
}
