/*
 * Screen for creating a group chat. The owner picks one of their cards, edits a group name and
 * address, may set an avatar, and then sends a create request through ActionDispatcher. Because
 * the fragment is bound as a Promise in onCreate, init and create results come back through
 * resolve and reject. A successful create loads the group session, opens a contact picker, adds
 * the chosen members and then opens the chat. The selected card (mMyCardInfo), the card list,
 * groupType and avatarUrl are shared across these steps, and the dispatcher binding must stay in
 * place from onCreate until onDestroy.
 */
package com.calsatec.chat.creategroup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.card.router.ImageModuleRouter;
import com.syvero.card.router.MessageModuleRouter;
import com.syvero.card.router.bean.PhotoMouduleRouter;
import com.syvero.tcard.configs.CardCommonFilePathConfig;
import com.syvero.tcard.utils.CameraUtils;
import com.syvero.tcard.utils.GetPhotoWay;
import com.syvero.tcard.utils.ImageUrlBean;
import com.syvero.tcard.utils.ImageUrlListBean;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.tcreader.router.TViewModuleRouter;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.bean.TDialogBean;
import com.syvero.toon.view.bean.TOperateDialogBean;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.NetworkUtils;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.solbeto.router.operators.CPromise;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.RotateHelper;
import com.calsatec.chat.utils.dialog.FirstEnterTipDialog;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.register.ListCdtpCardCheckPopupWindow;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.TmailDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatCreateGroupFragment extends BaseTitleFragment
        implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Promise {

    /**
     * Request code for the create-card screen. When that screen returns OK, onActivityResult
     * reloads the card list so the new card can be chosen.
     */
    private static final int REQUEST_CODE_ADD_CARD = 101;
    private static final int TRIANGLE_TMAIL_TYPE = 1;
    private static final int TRIANGLE_TMAIL_CARD_TYPE = 2;

    /**
     * Used as both width and height for the camera and the crop step, so avatars come out as 600
     * by 600 squares.
     */
    private static final int AVATAR_SIZE = 600;

    private LinearLayout groupNameShowItem;
    private RelativeLayout groupNameEditItem;
    private ImageView groupNameClear;
    private TextView groupNameShow;
    private EditText groupNameEdit;

    private LinearLayout groupAddrShowItem;
    private RelativeLayout groupAddrEditItem;
    private ImageView groupAddrClear;
    private TextView groupAddrShow;
    private EditText groupAddrEdit;

    private ShapeImageView groupAvatar;
    private TextView tvGroupCreate;

    /**
     * Owner address. It comes from the init bundle's "temail", or from the first card if that is
     * empty. It supplies the suffix for the first random address, the account used for avatar
     * upload, and the address whose cards are reloaded after a card is created.
     */
    private String mOwnerTmail;

    /**
     * Cards the owner can create the group as. Index 0 is shown by default, and the card picker
     * only opens when there are two or more.
     */
    private List<CdtpCard> mCardList;

    private View containerPart1;
    private View containerPart2;

    private TextView labelGroupOwner;
    /**
     * Flipped by toggleExpand and passed to RotateHelper. Opening and closing the picker each flip
     * it once, so the flag returns to its start after a full cycle.
     */
    private boolean isExpand;

    /**
     * Built once after the first layout, using the top offset of containerPart2. It slides the
     * form up before the card picker is shown, and the revert animator slides it back down.
     */
    private ValueAnimator selectCardAnimator;
    private ValueAnimator selectCardRevertAnimator;

    private ImageView img_triple_indicator;
    private ImageView ownerAvatar;
    private TextView tvOwnerName;
    private TextView tvOwnerTmail;

    private View llSelectCard;

    /**
     * Selected card, or null when there are no cards. It is sent with the create action, supplies
     * the group address suffix through getGroupSuffix, and forms the key that marks the current
     * row in the picker.
     */
    private CdtpCard mMyCardInfo;
    private RotateHelper mRotateHelper;

    private InputMethodManager mInputManager;
    private ListCdtpCardCheckPopupWindow popupWindow;
    private NavigationBuilder mNavBuilder;
    /**
     * Read from the "group_type" argument, and 0 when that argument is absent. It selects the tip
     * dialog, the default avatar code and the group name template.
     */
    private int groupType = 0;
    private boolean disableRight = true;
    private int mTriangleType = 0;

    /**
     * Output file for the crop step. It is set before the crop is started and read back when the
     * crop result (request 3) arrives.
     */
    private String iconPath;
    private ImageModuleRouter mImgCompressRouter = new ImageModuleRouter();
    private MessageModuleRouter messageModuleRouter = new MessageModuleRouter();

    /**
     * Camera/gallery choice dialog model, built lazily on the first avatar tap and reused after
     * that.
     */
    private TOperateDialogBean tdBean;
    /**
     * Starts null. It holds a local image path once a picture is picked and is replaced by the
     * uploaded address when the upload succeeds. Whatever it holds at submit time is sent with the
     * create action.
     */
    private String avatarUrl;

    /**
     * The group type is appended to this key, so each type has its own first-time tip flag.
     */
    private static final String KEY_IS_SHOW_TIP_DIALOG = "KEY_" + ChatCreateGroupFragment.class.getSimpleName();

    @Nullable
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // The base class may pass no builder, so one is created here to keep the chained setup
        // below from failing.
        if (builder == null) {
            builder = new NavigationBuilder();
        }

        builder.setType(NavigationBuilder.TYPE_BACK_TITLE)
                .setTitle(getString(R.string.chat_single_begin_group))
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onBackClick() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }

                    }

                    @Override
                    public void onTitleClick(String s) {

                    }
                });
        // Only the back button has behaviour. The right-button and title callbacks are left empty.
        mNavigationBar.init(builder);
        mNavBuilder = builder;
        return mNavBuilder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment for ChatCreateGroupAction results so the dispatcher can route
        // them to resolve and reject. The matching unBind is in onDestroy.
        ActionDispatcher.getInstance().bind(ChatCreateGroupAction.class, ChatCreateGroupViewState.class, this);
    }

    @Override
    public void resolve(String action, LightBundle bundle) {
        if ("init_data_create_group".equals(action)) {
            updateDataToView(bundle);
            String group = makeRandomGroupAddress();
            String groupAddress = "g." + group + getSuffix(mOwnerTmail);
            groupAddrShow.setText(groupAddress);
            groupAddrEdit.setText(group);
        }
        // Create succeeded. The bundle carries the new group address and the card the group was
        // created with, and that card's address becomes the owner for the next steps.
        if ("action_create_group".equals(action) && bundle != null) {
            String groupTmail = bundle.getString("create_group_group_address", "");
            CdtpCard cdtpCard = (CdtpCard) bundle.getValue("create_group_card_info");
            String ownerTmail = cdtpCard.getTemail();
            // The session for the new group is loaded before the member picker opens, so the chat
            // can be shown straight after members are added.
            ActionDispatcher.getInstance().dispatch(
                    BusinessNoticeAction.loadSessionAction(groupTmail, ownerTmail));
            jumpAddGroupMemeber(ownerTmail, groupTmail);
        }
    }

    /**
     * Registers the result listener on the shared SelectContactHelper first, then opens the
     * contact screen, so the helper is ready before any choice is made. The preselected list is
     * empty.
     */
    private void jumpAddGroupMemeber(String ownerTemail, String groupTemail) {
        Bundle bundle = new Bundle();
        bundle.putString("ownerTemail", ownerTemail);
        bundle.putString("groupTemail", groupTemail);
        Map<String, Object> param = new HashMap<>();
        param.put("my_tmail", ownerTemail);
        param.put("title", getString(R.string.title_invite_group_memeber));
        param.put("item_select_type", 2);
        param.put("operateType", 1);
        param.put("selected_list", new ArrayList<>());
        SelectContactHelper.getInstance().initDataAndListener(param, new SelectContactHelper.SelectContactActionListener() {
            @Override
            public void onRightConfirmButtonAction(String s, Activity activity) {
                // The picker returns its choice as JSON. An empty or null choice opens the new
                // chat directly, and the following addMemberToGroup call does nothing for an empty
                // or null list.
                List<TmailDetail> result = JsonConversionUtil.fromJsonList(s, TmailDetail.class);
                if (result == null || result.size() == 0) {
                    dismissLoadingDialog();
                    MessageModel.getInstance().openChatFragment(getActivity(), "", ownerTemail, groupTemail, 1, 0, null);
                }
                addMemberToGroup(result, ownerTemail, groupTemail);
            }

            @Override
            public void onLeftBackButtonAction() {
                // Backing out of the picker skips member adding and opens the new chat with only
                // the owner.
                if (getActivity() != null) {
                    dismissLoadingDialog();
                    MessageModel.getInstance().openChatFragment(getActivity(), "", ownerTemail, groupTemail, 1, 0, null);
                }
            }
        });
        // The keyboard is hidden before leaving so it does not stay over the contact screen.
        KeyBoardUtil.hideSoftInput(getActivity());
        MessageModel.getInstance().openContactFragment(getContext(), getString(R.string.title_invite_group_memeber), null);
    }

    /**
     * Only acts on a non-empty list. It checks membership first and network second, and either
     * failure shows a prompt and stops.
     */
    private void addMemberToGroup(List<TmailDetail> result, String ownerTemail, String groupTemail) {
        if (result != null && !result.isEmpty()) {
            ChatGroupMemberModel memberModel = new ChatGroupMemberModel();

            //判断当前用户是否是该群聊成员,如果已经不是群成员则提示：您已不是该群成员
            if (!memberModel.isChatGroupMember(ownerTemail, groupTemail)) {
                ToastUtil.showTextViewPrompt(getString(R.string.activity_not_in_chat_group));
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtil.showTextViewPrompt(
                        getString(R.string.message_no_net_hint));
                return;
            }
            // Adding runs on the computation scheduler and reports on the main thread. Every
            // outcome dismisses the loading dialog, but only onNext opens the chat.
            showLoadingDialog(true);
            memberModel.addChatGroupMembers(result, ownerTemail, groupTemail)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            ToastUtil.showTextViewPrompt(
                                    getResources().getString(R.string.option_fail));
                        }

                        @Override
                        public void onNext(String addRet) {
                            dismissLoadingDialog();
                            MessageModel.getInstance().openChatFragment(getActivity(), "", ownerTemail, groupTemail, 1, 0, null);
                        }
                    });
        }

    }

    @Override
    public void reject(String action, int errCode, String errMsg) {
        if ("action_create_group".equals(action)) {
            if (errCode != 0) {
                if (errCode == -2) {
                    ToastUtil.showErrorToast(getString(R.string.create_group_card_failed));
                } else if (errCode == 3) {
                    ToastUtil.showErrorToast(getString(R.string.message_no_net_hint));
                } else if (errCode == 551) {
                    ToastUtil.showErrorToast(getString(R.string.failed_group_address_existed));
                } else if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showErrorToast(errMsg);
                } else {
                    ToastUtil.showErrorToast(getString(R.string.fail_create_group));
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate binding so results are not delivered to a destroyed fragment.
        ActionDispatcher.getInstance().unBind(ChatCreateGroupAction.class, this);
    }

    /**
     * A null bundle leaves everything unchanged. Otherwise the owner is taken from "temail", or
     * from the first card if that is empty, and disposeData then renders the selected card.
     */
    private void updateDataToView(LightBundle bundle) {
        if (bundle != null) {
            bundle.getString("group_temail", "");
            String temail = bundle.getString("temail", "");
            mCardList = (List<CdtpCard>) bundle.getValue("cdtpCards");

            if (!TextUtils.isEmpty(temail)) {
                mOwnerTmail = temail;
            } else if (mCardList != null && mCardList.size() > 0) {
                mOwnerTmail = mCardList.get(0).getTemail();
            }
            disposeData();
        }
    }


    /**
     * Looks up every view, wires the listeners and skin colours, and schedules the animator setup.
     * Only then does it call initData, because the init result writes into these views and relies
     * on the address watcher already being attached.
     */
    @Override
    public View onCreateContentView() {
        View contentView = View.inflate(getContext(), R.layout.activity_create_group_chat, null);
        View rlGroupNameEditable = contentView.findViewById(R.id.rl_group_name_editable);
        View rlGroupAddrEditable = contentView.findViewById(R.id.rl_group_address_editable);
        llSelectCard = contentView.findViewById(R.id.ll_my_temail_card);
        containerPart1 = contentView.findViewById(R.id.v_container_part1);
        containerPart2 = contentView.findViewById(R.id.v_container_part2);
        groupNameShowItem = (LinearLayout) contentView.findViewById(R.id.ll_group_name_show);
        groupNameEditItem = (RelativeLayout) contentView.findViewById(R.id.rl_group_name_edit);
        groupNameClear = (ImageView) contentView.findViewById(R.id.iv_group_name_clear);
        groupNameShow = (TextView) contentView.findViewById(R.id.tv_group_name_edit);
        groupNameEdit = (EditText) contentView.findViewById(R.id.et_group_name_edit);
        groupAddrShowItem = (LinearLayout) contentView.findViewById(R.id.ll_group_address_show);
        groupAddrEditItem = (RelativeLayout) contentView.findViewById(R.id.rl_group_address_edit);
        groupAddrClear = (ImageView) contentView.findViewById(R.id.iv_group_address_clear);
        groupAddrShow = (TextView) contentView.findViewById(R.id.tv_group_address_edit);
        groupAddrEdit = (EditText) contentView.findViewById(R.id.et_group_address_edit);
        groupAvatar = (ShapeImageView) contentView.findViewById(R.id.img_group_avatar);
        final TextView tvGroupAvatar = (TextView) contentView.findViewById(R.id.tv_set_group_avatar);
        tvGroupCreate = (TextView) contentView.findViewById(R.id.tv_group_create_click);
        ownerAvatar = (ImageView) contentView.findViewById(R.id.img_avatar);
        tvOwnerName = (TextView) contentView.findViewById(R.id.tv_my_name);
        tvOwnerTmail = (TextView) contentView.findViewById(R.id.tv_my_temail);
        img_triple_indicator = (ImageView) contentView.findViewById(R.id.img_triple_indicator);
        TextView tvGroupPolicy = (TextView) contentView.findViewById(R.id.tv_group_policy_check);
        // Only the second policy part is clickable. LinkMovementMethod is required for a TextView
        // to pass taps to a ClickableSpan.
        SpannableStringBuilder spannableStringBuilder = getSpannableUserPolicyString();
        tvGroupPolicy.setText(spannableStringBuilder);
        tvGroupPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        groupAvatar.setOnClickListener(this);
        tvGroupAvatar.setOnClickListener(this);
        rlGroupNameEditable.setOnClickListener(this);
        rlGroupAddrEditable.setOnClickListener(this);
        groupNameClear.setOnClickListener(this);
        groupAddrClear.setOnClickListener(this);
        tvGroupCreate.setOnClickListener(this);
        llSelectCard.setOnClickListener(this);

        groupNameEdit.addTextChangedListener(mGroupNameTextWatcher);
        groupAddrEdit.addTextChangedListener(mGroupAddrTextWatcher);

        View container = contentView.findViewById(R.id.v_container_all_show);
        TextView labelGroupAddress = (TextView) contentView.findViewById(R.id.label_group_address);
        labelGroupOwner = (TextView) contentView.findViewById(R.id.label_group_owner);

        IMSkinUtils.setViewBgColor(container, "backgroundColor_dark");
        IMSkinUtils.setViewBgColor(containerPart1, "backgroundColor");
        IMSkinUtils.setViewBgColor(containerPart2, "backgroundColor");

        IMSkinUtils.setTextColor(labelGroupAddress, "text_subtitle_color");
        IMSkinUtils.setTextColor(labelGroupOwner, "text_subtitle_color");
        IMSkinUtils.setTextColor(tvGroupAvatar, "text_subtitle_color");
        IMSkinUtils.setTextColor(tvOwnerName, "text_main_color2");
        IMSkinUtils.setTextColor(tvOwnerTmail, "text_main_color2");
        IMSkinUtils.setTextColor(tvGroupPolicy, "text_main_color2");
        IMSkinUtils.setTextColor(tvGroupCreate, "button_TextColor");
        IMSkinUtils.setTextColor(groupAddrShow, "text_main_color2");
        IMSkinUtils.setTextColor(groupNameShow, "text_main_color2");
        IMSkinUtils.setTextColor((TextView) contentView.findViewById(R.id.label_group_name), "text_subtitle_color");

        IMSkinUtils.setViewBgColor(contentView.findViewById(R.id.line1), "separator_color");
        IMSkinUtils.setViewBgColor(contentView.findViewById(R.id.line2), "separator_color");


        // The top of containerPart2 is only known after layout. The listener removes itself after
        // the first call, so the animators are built once with that offset.
        if (containerPart2 != null) {
            containerPart2.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int top = containerPart2.getTop();
                            initAnimator(top);
                            containerPart2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

        }

        initData();
        // The popup is created once and kept in the field for the fragment's lifetime.
        if (popupWindow == null) {
            popupWindow = ListCdtpCardCheckPopupWindow.getInstance(getActivity());
            popupWindow.setLeftPadding(24);
        }

        // The tip shows only on the first visit for each group type, since showTipDialog writes
        // the flag back as false. The 300 ms delay lets the content view attach before the dialog
        // appears.
        boolean isShowTipDialog = SPUtils.getInstance().getBoolean(KEY_IS_SHOW_TIP_DIALOG + groupType, true);
        if (isShowTipDialog) {
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipDialog(groupType);
                }
            }, 300);
        }

        // Shows the default group avatar, with the type code chosen by group type.
        // uploadAvatarToCloud uses the same two codes once a custom avatar has been uploaded.
        if (groupType == TNPGroupChat.GROUP_TYPE_FRIEND) {
            MessageModel.getInstance().showAvatar("", 12, groupAvatar);
        } else {
            MessageModel.getInstance().showAvatar("", 13, groupAvatar);
        }

        return contentView;
    }

    /**
     * Joins the two policy strings. The whole second part gets one span that opens the group
     * agreement and is drawn in the link colour without an underline.
     */
    private SpannableStringBuilder getSpannableUserPolicyString() {
        String part1 = getString(R.string.group_policy1);
        String part2 = getString(R.string.group_policy2);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(part1);
        SpannableString spannableString = new SpannableString(part2);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MessageModel.getInstance().openGroupAgreement(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.msg_text_ownerUrl_color));
                ds.setUnderlineText(false);   //去掉下划线
            }
        };
        spannableString.setSpan(clickableSpan, 0, part2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spannableString);

        return spannableStringBuilder;
    }

    /**
     * Both animators run over 300 ms and move containerPart1, the owner label and containerPart2
     * together. For example, with top = 400 the forward animator goes from 0 to -400 and the
     * revert goes from -400 back to 0. The forward one opens the card picker only when it ends, so
     * the popup appears after the slide.
     */
    private void initAnimator(int top) {
        if (selectCardAnimator == null) {
            selectCardAnimator = ValueAnimator.ofInt(0, -top).setDuration(300);
            selectCardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            selectCardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int step = (int) animation.getAnimatedValue();
                    containerPart1.setTranslationY(step);
                    labelGroupOwner.setTranslationY(step);
                    containerPart2.setTranslationY(step);
                }
            });
            selectCardAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showSelectCardPanel();
                }
            });
        }

        // The revert animator has no end listener. It is started from the picker's dismiss
        // listener in showSelectCardPanel.
        if (selectCardRevertAnimator == null) {
            selectCardRevertAnimator = ValueAnimator.ofInt(-top, 0).setDuration(300);
            selectCardRevertAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            selectCardRevertAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int step = (int) animation.getAnimatedValue();
                    containerPart1.setTranslationY(step);
                    labelGroupOwner.setTranslationY(step);
                    containerPart2.setTranslationY(step);
                }
            });
        }

    }


    /**
     * Returns early when there is no activity, because getContext is overridden to return it. The
     * input manager obtained here is what hideSoftInput needs, and that method does nothing until
     * this has run.
     */
    private void initData() {
        if (getContext() == null) {
            return;
        }
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            bundle.getString("myTmail");
            groupType = bundle.getInt("group_type");
        }


        // The init action's result arrives in resolve as "init_data_create_group", where the cards
        // and owner are filled in.
        ActionDispatcher.getInstance().dispatch(ChatCreateGroupAction.makeInitDataAction());
        mInputManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

    }

    /**
     * 首次进入聊组，弹出引导提示框
     */
    private void showTipDialog(int type) {

        // The cooperate texts and image are the default. Friend and open types replace all three,
        // and any other type keeps the default.
        int res_content = R.string.tip_group_cooperate_content;
        int res_image = R.drawable.group_cooperate_top_image;
        int res_title = R.string.tip_group_cooperate_title;

        if (type == TNPGroupChat.GROUP_TYPE_FRIEND) {
            res_content = R.string.tip_group_friend_content;
            res_image = R.drawable.tip_group_friend_top_image;
            res_title = R.string.tip_group_friend_title;
        }

        if (type == TNPGroupChat.GROUP_TYPE_OPEN) {
            res_content = R.string.tip_group_open_content;
            res_image = R.drawable.tip_group_open_top_image;
            res_title = R.string.tip_group_open_title;

        }
        FirstEnterTipDialog.Buidler buidler = new FirstEnterTipDialog.Buidler();
        FirstEnterTipDialog firstEnterTipDialog = buidler.setResContent(res_content)
                .setResImage(res_image)
                .setResTitle(res_title).build(getContext());

        firstEnterTipDialog.show();

        // The flag is cleared right after showing, so the tip will not appear again for this group
        // type.
        SPUtils.getInstance().put(KEY_IS_SHOW_TIP_DIALOG + type, false);

    }

    /**
     * Hashes a random UUID and returns the decimal text of its absolute value, for example
     * "1234567890". That is at most ten digits, within the 16-character limit that
     * checkGroupAddress checks.
     */
    private String makeRandomGroupAddress() {
        String uuid = UUID.randomUUID().toString();
        return String.valueOf(Math.abs(uuid.hashCode()));

    }

    /**
     * 获取传入的 Tmail 对应的名片 List 集合
     */
    private void getCardList(String temail) {
        // An empty address leaves the current list unchanged. Otherwise the owner's cards are
        // fetched again and re-rendered, which is how a newly created card becomes selectable.
        if (!TextUtils.isEmpty(temail)) {
            mCardList = ContactManager.getInstance().getMyCardsOfTmail(temail);
            disposeData();
        }
    }

    /**
     * 处理数据
     */
    private void disposeData() {
        // With no cards there is nothing to create the group as. The selection is cleared, the
        // create button is disabled and the picker indicator is hidden.
        if (mCardList == null || mCardList.size() <= 0) {
            showSelectCard(null);
            groupCreateBtnDisable(true);
            //隐藏三角形光标
            img_triple_indicator.setVisibility(View.GONE);
            return;
        }

        // 展示默认数据0
        showSelectCard(mCardList.get(0));
        // The indicator shows only when there are two or more cards, the same condition onClick
        // needs before it opens the picker.
        img_triple_indicator.setVisibility(mCardList.size() > 1 ? View.VISIBLE : View.GONE);
        groupCreateBtnDisable(false);
    }

    public String getGroupSuffix() {
        if (mMyCardInfo != null) {
            String groupAddr = mMyCardInfo.getTemail();
            if (!TextUtils.isEmpty(groupAddr) && groupAddr.indexOf("@") > 0) {
                return groupAddr.substring(groupAddr.lastIndexOf("@"));
            }
        }
        return "";
    }


    /**
     * Returns the host activity, so any null check on getContext here is a check that the fragment
     * is still attached.
     */
    @Nullable
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The card row starts the slide-up animation only when the picker is closed, there are two
        // or more cards and the animators exist. If the picker is already showing, it is only
        // marked as not showing.
        if (id == R.id.ll_my_temail_card) {
            if (selectCardAnimator != null && mCardList != null && mCardList.size() > 1 && popupWindow != null) {

                if (!popupWindow.isShowing()) {
                    selectCardAnimator.start();
                } else {
                    popupWindow.setShowing(false);
                }

            }
        } else if (id == R.id.img_group_avatar || id == R.id.tv_set_group_avatar) {
            updateCardAvatar();
        } else if (id == R.id.rl_group_address_editable) {

            updateEditable(groupAddrShowItem, groupAddrEditItem, groupAddrShow, groupAddrEdit, groupAddrClear);

        } else if (id == R.id.rl_group_name_editable) {

            updateEditable(groupNameShowItem, groupNameEditItem, groupNameShow, groupNameEdit, groupNameClear);

        } else if (id == R.id.tv_group_create_click) {
            // Each value comes from its edit field when that field's own visibility is VISIBLE,
            // otherwise from its display text.
            String addr;
            if (groupAddrEdit.getVisibility() == View.VISIBLE) {
                addr = groupAddrEdit.getText().toString().trim();
            } else {
                addr = groupAddrShow.getText().toString().trim();
            }

            String groupName;
            if (groupNameEdit.getVisibility() == View.VISIBLE) {
                groupName = groupNameEdit.getText().toString().trim();
            } else {
                groupName = groupNameShow.getText().toString().trim();
            }

            // Checks run in order: name empty, then address empty, then the address pattern. Only
            // when all pass is the create action sent.
            if (TextUtils.isEmpty(groupName)) {
                ToastUtil.showErrorToast(getString(R.string.err_group_name_empty));
            } else if (TextUtils.isEmpty(addr)) {
                ToastUtil.showErrorToast(getString(R.string.err_group_addr_empty));
            } else if (checkGroupAddress(addr)) {
                createChatGroup();
            } else {
                ToastUtil.showErrorToast(getString(R.string.create_group_address_tip));
            }
        }
    }

    /**
     * 验证群地址是否合法
     */
    private boolean checkGroupAddress(String input) {
        boolean isMatch = false;

        if (input != null) {
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]{1,16}$");
            Matcher matcher = pattern.matcher(input);
            isMatch = matcher.matches();
        }

        return isMatch;
    }

    private void createChatGroup() {
        String groupName = getGroupName();
        ActionDispatcher.getInstance().dispatch(
                ChatCreateGroupAction.makeCreateGroupAction(getContext(), mMyCardInfo,
                        groupAddrShow.getText().toString().trim().toLowerCase(), groupName, groupType, avatarUrl));
    }

    private String getGroupName() {
        // The trimmed edit text wins when its field is visible. Otherwise the display text is used
        // without trimming.
        String groupName = groupNameShow.getText().toString();
        if (groupNameEdit.getVisibility() == View.VISIBLE) {
            groupName = groupNameEdit.getText().toString().trim();
        }
        return groupName;
    }

    /**
     * Shared by the name and address rows. It swaps the display row for the edit row, focuses the
     * field with the caret at the end, installs the finish, length and clear handlers, and raises
     * the keyboard.
     */
    private void updateEditable(final View showItem, final View editItem, final TextView showTv, final EditText editEt, final ImageView clearIv) {
        showItem.setVisibility(View.GONE);
        editItem.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(editEt.getText())) {
            clearIv.setVisibility(View.VISIBLE);
        } else {
            clearIv.setVisibility(View.GONE);
        }

        editEt.requestFocus();
        editEt.setSelection(editEt.getText().toString().length());

        editEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus switches back to the display row. The create button is enabled only
                // if the trimmed text is non-empty.
                if (!hasFocus) {
                    editItem.setVisibility(View.GONE);
                    showItem.setVisibility(View.VISIBLE);
                    String name = editEt.getText().toString().trim();
                    groupCreateBtnDisable(TextUtils.isEmpty(name));
                }

            }
        });

        editEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done from the keyboard and a hardware Enter key both finish editing the same way
                // as losing focus, and the keyboard is also hidden.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    editEt.clearFocus();

                    editItem.setVisibility(View.GONE);
                    showItem.setVisibility(View.VISIBLE);

                    String name = editEt.getText().toString().trim();
                    groupCreateBtnDisable(TextUtils.isEmpty(name));
                    KeyBoardUtil.hideSoftInput(getActivity());
                    return true;
                }
                return false;
            }
        });

        editEt.addTextChangedListener(new TextWatcher() {
            // Keeps the text from before each change, so an edit that makes the text too long can
            // be undone.
            String input = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                input = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearIv.setVisibility(View.VISIBLE);
                    // When ChatUtils.obtainStringLength of the trimmed text goes over 40, the
                    // previous text is restored and the caret is moved to its end. The setText
                    // inside this callback calls the watchers again with the shorter text.
                    if (ChatUtils.obtainStringLength(s.toString().trim()) > 40) {
                        ToastUtil.showErrorToast(getString(R.string.err_group_name_too_long));
                        editEt.setText(input);
                        editEt.setSelection(editEt.getText().toString().length());
                    }
                } else {
                    clearIv.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also fires the mirror watchers, so the display row empties as
                // well.
                editEt.setText("");
                clearIv.setVisibility(View.GONE);
            }
        });

        if (getActivity() != null) {
            KeyBoardUtil.showKeyBoard(getActivity());
        }
    }

    /**
     * The button is disabled by making it both non-clickable and not enabled. Its colour switches
     * between the subtitle colour and the button colour.
     */
    private void groupCreateBtnDisable(boolean isDisable) {
        if (isDisable) {
            tvGroupCreate.setClickable(false);
            tvGroupCreate.setEnabled(false);
            IMSkinUtils.setTextColor(tvGroupCreate, "text_subtitle_color");
        } else {
            tvGroupCreate.setClickable(true);
            tvGroupCreate.setEnabled(true);
            IMSkinUtils.setTextColor(tvGroupCreate, "button_TextColor");
        }
    }

    @Override
    public void showLoadingDialog(boolean cancelable) {
        super.showLoadingDialog(cancelable);
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    /**
     * Copies every change in the name field into the display label, so the label is current when
     * the edit row closes.
     */
    private TextWatcher mGroupNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                groupNameShow.setText(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mGroupAddrTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                String groupAddr = "g." + (!TextUtils.isEmpty(s.toString().trim()) ? s.toString() : "") + getGroupSuffix();
                groupAddrShow.setText(groupAddr);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @NonNull
    private String getSuffix(String ownerTmail) {
        // With no account there is no owner address, and so no suffix.
        if (ownerTmail == null || ownerTmail.indexOf("@") < 0) {
            return "";
        }
        return ownerTmail.substring(ownerTmail.indexOf("@"));
    }

    private String getTmailPrefix(String input) {
        if (TextUtils.isEmpty(input) || input.indexOf("@") <= 0) {
            return "";
        }

        return input.substring(0, input.lastIndexOf("@"));
    }

    @Override
    public boolean onBackPress() {
        // The keyboard and the card popup are closed before the default back handling runs.
        hideSoftInput();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        return super.onBackPress();
    }

    /**
     * Flips the expand state and rotates the indicator to match. RotateHelper is created on first
     * use.
     */
    public void toggleExpand() {
        isExpand = !isExpand;
        ensureRotateHelper();
        mRotateHelper.rotate(isExpand);
    }


    private void ensureRotateHelper() {
        if (mRotateHelper == null) {
            mRotateHelper = new RotateHelper(this);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (mTriangleType) {
            case TRIANGLE_TMAIL_TYPE:
                break;
            case TRIANGLE_TMAIL_CARD_TYPE:
                break;
        }
    }

    private void hideSoftInput() {
        // Does nothing until initData has fetched the input manager and the content view exists.
        if (mInputManager != null && mContentView != null) {
            mInputManager.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
        }
    }

    /**
     * Called when the slide-up animation ends. The fragment must still be attached and a card must
     * be selected, otherwise the panel stays closed and the form stays moved up.
     */
    private void showSelectCardPanel() {
        if (getActivity() == null || mMyCardInfo == null) {
            return;
        }

        // The popup gets its own copy of the list, so it holds a separate list from the one
        // disposeData reads.
        List<CdtpCard> allCardList = new ArrayList<>();
        allCardList.addAll(mCardList);

        popupWindow.addAllData(allCardList);
        // Dismissing closes everything the opening did: it flips the indicator back, slides the
        // form down and clears the popup's showing flag.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleExpand();
                selectCardRevertAnimator.start();
                popupWindow.setShowing(false);
            }
        });

        String curSel = mMyCardInfo.getName() + mMyCardInfo.getTemail() + mMyCardInfo.getCardId();
        popupWindow.showHidePopupWindow(llSelectCard, curSel, new ListCdtpCardCheckPopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(CdtpCard select) {
                // A row whose address is "create_cdtp_card" opens the create-card screen, and the
                // result comes back under REQUEST_CODE_ADD_CARD. Any other row becomes the
                // selected card.
                if (!TextUtils.equals(select.getTemail(), "create_cdtp_card")) {
                    showSelectCard(select);
                    popupWindow.setShowing(false);
                } else {
                    MessageModel.getInstance().openCreateCard(getActivity(), mOwnerTmail, REQUEST_CODE_ADD_CARD);
                }
            }
        });
        // Rotates the indicator to the open state. The dismiss listener rotates it back.
        toggleExpand();

    }

    private void showSelectCard(CdtpCard bean) {
        if (bean != null) {
            mMyCardInfo = bean;
            tvOwnerName.setText(bean.getName());
            tvOwnerTmail.setText(bean.getTemail());

            String cardName = !TextUtils.isEmpty(bean.getName()) ? bean.getName() : getTmailPrefix(bean.getTemail());

            String friendGroupTmlp = getString(R.string.friend_group_tmpl);
            String openGroupTmlp = getString(R.string.open_group_tmpl);


            String groupTypeName = friendGroupTmlp;
            if (groupType == TNPGroupChat.GROUP_TYPE_OPEN) {
                groupTypeName = openGroupTmlp;
            }

            groupNameShow.setText(String.format(groupTypeName, cardName));
            groupNameEdit.setText(String.format(groupTypeName, cardName));

            MessageModel.getInstance().showAvatar(bean.getAvatar(), 4, bean.getTemail(), ownerAvatar);

        } else {
            // Null clears the owner labels and the selection, which makes getGroupSuffix return
            // "".
            tvOwnerName.setText("");
            tvOwnerTmail.setText("");
            mMyCardInfo = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled in sequence. Case 1 crops the picked photo, and the crop reports
        // back as case 3. Case 2 takes the first image of a gallery result directly. Cases 2 and 3
        // both store the local path and then compress and upload it.
        switch (requestCode) {
            case 1:
                if (data != null && data.getSerializableExtra("PHOTOS") != null) {
                    ArrayList<String> list = (ArrayList<String>) data.getSerializableExtra("PHOTOS");
                    if (list != null) {
                        //直接传入压缩后图片保存路径
                        String imgUrl = list.get(0);

                        if (!TextUtils.isEmpty(imgUrl)) {
                            // The compress cache folder is created if it is missing, so the crop
                            // has somewhere to write.
                            iconPath = CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_COMPRESS;
                            File imageFileDir = new File(iconPath);
                            if (!imageFileDir.exists()) {
                                imageFileDir.mkdirs();
                            }
                            // Each crop writes to a new file named after the current milliseconds,
                            // for example "12345icon.jpg" in the compress folder.
                            iconPath = iconPath + "/" + System.currentTimeMillis() + "icon.jpg";

                            CameraUtils.getIntance().startPhotoZoom(
                                    new File(imgUrl),
                                    Uri.fromFile(new File(iconPath)),
                                    CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_BIG,
                                    AVATAR_SIZE,
                                    AVATAR_SIZE, getActivity(), 3);
                        }
                    }

                }
                break;

            case 2:
                if (data != null && data.getExtras() != null) {
                    ImageUrlListBean bean = (ImageUrlListBean) data.getExtras().get("imageUrlListBean");
                    if (bean != null && bean.getImageUrlBeans() != null) {
                        String imgPath = ((ImageUrlBean) bean.getImageUrlBeans().get(0)).getLocationUrl();
                        avatarUrl = imgPath;
                        compressAndUploadLocalImg(imgPath);
                    }
                }
                break;

            case 3:
                // Only a successful crop with a known output path is uploaded. Otherwise avatarUrl
                // keeps its previous value.
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(iconPath)) {
                    avatarUrl = iconPath;
                    compressAndUploadLocalImg(iconPath);
                }
                break;

            case REQUEST_CODE_ADD_CARD:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads the cards of the owner, not of the selected card, so the list covers
                    // every card under mOwnerTmail.
                    getCardList(mOwnerTmail);
                }
                break;

        }
    }

    public void updateCardAvatar() {
        if (tdBean == null) {
            tdBean = initPopUpWindow();
        }
        // The choice index follows the item order built in initPopUpWindow: 0 is the camera and 1
        // is the gallery. A rejected dialog is ignored.
        CPromise cp = new TViewModuleRouter().operateDialogs(getContext(), tdBean);
        cp.call(new Resolve<Integer>() {
                    @Override
                    public void call(Integer res) {
                        if (res == 0) {
                            GetPhotoWay.getInstance().takePhoto(getActivity(), true, AVATAR_SIZE, AVATAR_SIZE, 1, 2);
                        } else if (res == 1) {
                            new PhotoMouduleRouter().openGalleryActivity(getActivity(), null, true, 1, 1);
                        }

                    }
                },
                new Reject() {
                    @Override
                    public void call(Exception e) {

                    }
                });
    }

    private TOperateDialogBean initPopUpWindow() {
        // Assigns the field itself as well as returning it, and the caller then stores the same
        // object again.
        tdBean = new TOperateDialogBean();
        tdBean.setNotCancel(false);
        List<TDialogBean> listStr = new ArrayList<>();
        // Both items use the theme's main colour. The camera item is added first, which is what
        // gives it index 0 in updateCardAvatar.
        int mainColor = ThemeConfigUtil.getColor("mainColor");
        TDialogBean cameraItem = new TDialogBean();
        cameraItem.setColor(mainColor);
        cameraItem.setName(getContext().getString(R.string.chat_open_camera));
        TDialogBean galleryItem = new TDialogBean();
        galleryItem.setColor(mainColor);
        galleryItem.setName(getContext().getString(R.string.chat_choose_picture));
        listStr.add(cameraItem);
        listStr.add(galleryItem);
        tdBean.setListStr(listStr);
        return tdBean;
    }


    /**
     * 压缩并上传本地头像地址
     */
    private void compressAndUploadLocalImg(String imgPath) {

        // Compression must resolve to a non-empty String path. Any other result, or a rejection,
        // shows the upload-failed toast and nothing is uploaded.
        mImgCompressRouter.compressBitmap(imgPath).call(new Resolve<Object>() {

            @Override
            public void call(Object res) {
                if (res != null && res instanceof String) {
                    final String compressedImg = (String) res;
                    if (!TextUtils.isEmpty(compressedImg)) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadAvatarToCloud(compressedImg);
                            }
                        });
                    } else {

                        ToastUtil.showOkToast("头像上传失败!!");

                    }

                } else {
                    ToastUtil.showOkToast("头像上传失败!!");
                }
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                ToastUtil.showOkToast("头像上传失败!!");
            }
        });


    }

    /**
     * 上传头像到云端
     */
    private void uploadAvatarToCloud(final String localUrl) {
        showLoadingDialog(true);
        // Uploads under the owner's address. The URL returned by the upload replaces the local
        // path in avatarUrl, so the create action sends it.
        CPromise<String> cp = messageModuleRouter.uploadFile(mOwnerTmail, localUrl);
        cp.call(new Resolve<String>() {
            @Override
            public void call(String res) {
                if (!TextUtils.isEmpty(res)) {
                    dismissLoadingDialog();
                    avatarUrl = res;
                    // Uses the same avatar type codes as the default avatar shown in
                    // onCreateContentView.
                    if (groupType == TNPGroupChat.GROUP_TYPE_FRIEND) {
                        MessageModel.getInstance().showAvatar(res, 12, groupAvatar);
                    } else {
                        MessageModel.getInstance().showAvatar(res, 13, groupAvatar);
                    }

                }
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                dismissLoadingDialog();
                ToastUtil.showOkToast("头像上传失败!!");
            }
        });
    }


}
