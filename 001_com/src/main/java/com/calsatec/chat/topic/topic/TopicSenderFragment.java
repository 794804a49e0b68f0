/*
 * Runs the screen for composing a new topic: the user types a title, picks a sender card from a
 * popup and adds participants through the contact picker, then sends. Arguments are read first in
 * initDataFromFront, then onCreateContentView builds a list whose header holds the form and
 * dispatches an init action whose result reaches resolve with the sender cards and any starting
 * participants. The send button is enabled only while checkSendClickable finds a non-blank title
 * and at least one participant. Pressing it dispatches the send action, and the outcome comes back
 * through the annotated sendTopicSuccess and sendTopicFail, which open the resulting chat. The
 * dispatcher binding made in onCreate is removed in onDestroy.
 */
package com.calsatec.chat.topic.topic;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.tcontact.utils.SelectContactHelper;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.JsonConversionUtil;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.bean.CreateChatReceiverBean;
import com.calsatec.chat.topic.FocusLinearLayoutManager;
import com.calsatec.chat.topic.NewTopicHelper;
import com.calsatec.chat.topic.NewTopicListener;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.dialog.FirstEnterTipDialog;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.calsatec.common.archframework.annotations.ActionReject;
import com.calsatec.common.archframework.annotations.ActionResolve;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.utils.OnClickListenerThrottle;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.register.ListCdtpCardCheckPopupWindow;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题发送 Fragment
 */
public class TopicSenderFragment extends BaseTitleFragment implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener,
        Promise, NewTopicListener, TopicSenderHolder.OnItemClickListener {
    /**
     * Only a prefix: the stored preference key is this plus the publish type, so each publish type
     * keeps its own first-entry flag.
     */
    private static final String KEY_IS_SHOW_TIP_DIALOG = "KEY_" + TopicSenderFragment.class.getSimpleName();

    /**
     * Both labels show mMyTmail until the cards arrive, then the chosen card's name and temail.
     */
    private TextView txtMyName;
    private TextView txtMyTmail;
    private ShapeImageView imgAvatar;
    private EditText mTitleEditView;
    private View mHeaderView;

    private View mContentView;
    private RecyclerView mContentRecyclerView;
    /**
     * Holds the participant list; its getTemails feeds the send action, the picker's selected
     * list, the limit check and send enablement.
     */
    private TopicSenderAdapter mTopicSenderAdapter;
    //开始前的数据,用于数据初始化
    private CTNSession mPreSession;
    /**
     * Value of mTriangleType meaning the sender selector's triangle image is the one
     * onAnimationUpdate rotates.
     */
    private static final int TRIANGLE_TMAIL_TYPE = 1;

    /**
     * Comes from the arguments or else the first local tmail, and is replaced by the temail of any
     * card picked in the popup; it decides the default card and the account chats are opened with.
     */
    private String mMyTmail;
    private String mTalkerTmail;
    /**
     * Used as the navigation title; falls back to a string resource when the arguments give none.
     */
    private String mNaviTitle;
    //当前选中的弹窗对应的CdtpCard
    private CdtpCard currSelCdtp;
    //传进来的Cdtp
    private List<CdtpCard> mCardList;

    private ImageView mSelectSenderTmailImageView;
    private ImageView mSenderArrowImage;
    private LinearLayout mSenderItemLinearLayout;
    /**
     * Created lazily on the first sender click and dismissed on back and on back-button clicks.
     */
    private ListCdtpCardCheckPopupWindow cdtpCardCheckPopupWindow;

    /**
     * Bundle.getInt yields 0 when the key is absent, so this default survives only when the
     * fragment has no arguments.
     */
    private int mPublishType = NewTopicHelper.PublishType.NEW_TOPIC;
    /**
     * Stays null until the navigation bar is built; checkSendClickable does nothing before then.
     */
    private NavigationBuilder mNavBuilder;
    private View mParticitantsAddView;
    //最大的参与人总数
    private static final int MAX_PARTICIPANTS_NUM = 50;
    /**
     * Starts true to match the disabled colour given to the right button; only checkSendClickable
     * changes it.
     */
    private boolean disableRight = true;
    private Drawable mArrowDrawableUp;
    private Drawable mArrowDrawableDown;
    /**
     * 0 means no arrow rotates; onClick sets it before the popup opens.
     */
    private int mTriangleType = 0;
    /**
     * Created in onCreateContentView; the send click does nothing while it is null.
     */
    private NewTopicHelper mHelper;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // A missing builder is replaced with a new one, so the chain below always has a target.
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        if (TextUtils.isEmpty(mNaviTitle)) {
            mNaviTitle = getString(R.string.notice_more_new_topic);
        }
        //设置Type，Title，Right的文字
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setTitle(mNaviTitle)
                .setRight(getString(R.string.create_new_chat_title_send))
                .setRightColorResName("navBar_titleDisableColor")
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        // Clicks are ignored while the title or participant list is empty, and
                        // fast repeat clicks on the bar are dropped.
                        if (!disableRight) {
                            if (mNavigationBar != null && NoticeFastClickUtils.isFastClick(mNavigationBar.getId())) {
                                return;
                            }
                            // 关闭软键盘
                            hideSoftInput();
                            if (mHelper != null) {
                                // The raw title is sent, while enablement was checked on the
                                // trimmed title.
                                String title = mTitleEditView.getText().toString();
                                // The loading dialog is closed again by sendTopicSuccess or
                                // sendTopicFail.
                                showLoadingDialog(true);
                                // The action carries the selected sender card, the title and the
                                // current participant temails.
                                if (mPublishType == NewTopicHelper.PublishType.NEW_TOPIC) {
                                    //话题发送
                                    ActionDispatcher.getInstance().dispatch(TopicSenderAction.sendTopicAction(getContext(), currSelCdtp, title, mTopicSenderAdapter.getTemails()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onBackClick() {
                        // The sender popup is closed before the activity handles back.
                        if (cdtpCardCheckPopupWindow != null) {
                            cdtpCardCheckPopupWindow.dismiss();
                        }
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onTitleClick(String title) {

                    }
                });

        mNavigationBar.init(builder);
        mNavBuilder = builder;
        return mNavBuilder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Binding to TopicSenderAction with TopicSenderViewState routes the init result to resolve
        // and the send outcome to the annotated methods.
        super.onCreate(savedInstanceState);
        //订阅
        ActionDispatcher.getInstance().bind(TopicSenderAction.class, TopicSenderViewState.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding here stops results from reaching a destroyed fragment.
        ActionDispatcher.getInstance().unBind(TopicSenderAction.class, this);
    }

    @Override
    public void initDataFromFront() {
        if (getArguments() != null) {
            Bundle arg = getArguments();
            // A given sender tmail wins; otherwise the first local tmail is used, and with none
            // mMyTmail stays null.
            if (!TextUtils.isEmpty(arg.getString("topic_myTmail"))) {//话题状态
                mMyTmail = arg.getString("topic_myTmail");
            } else {//图标状态
                TmailInitManager temailManager = new TmailInitManager();
                List<String> tmails = temailManager.getTemails();
                if (tmails != null && !tmails.isEmpty()) {
                    mMyTmail = tmails.get(0);
                }
            }
            if (!TextUtils.isEmpty(arg.getString("topic_receiveTmail"))) {
                mTalkerTmail = arg.getString("topic_receiveTmail");
            }
            mPublishType = arg.getInt("publish_type");
            mNaviTitle = arg.getString("topic_title");
            // The earlier session, possibly null, is passed to the init action so it can prefill
            // participants.
            mPreSession = (CTNSession) arg.getSerializable("a_session");
        }
    }

    @Override
    public View onCreateContentView() {
        // Creates the helper, inflates the layout and wires the list before any view is read.
        mHelper = new NewTopicHelper(getActivity(), this);
        mContentView = View.inflate(getActivity(), R.layout.fragment_topic_sender, null);
        //RecyclerView
        mContentRecyclerView = (RecyclerView) mContentView.findViewById(R.id.topic_sender_content_recycle);
        //LayoutManager
        mContentRecyclerView.setLayoutManager(new FocusLinearLayoutManager(getContext()));
        //创建Adapter
        mTopicSenderAdapter = new TopicSenderAdapter(getContext());
        mTopicSenderAdapter.setOnItemClickListener(this);
        //加入Header 和Adapter
        HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(mTopicSenderAdapter);
        // Inflated against the RecyclerView without attaching, so its layout params suit the list
        // while the wrapper adds it.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_sender_header, mContentRecyclerView, false);
        wrapperAdapter.addHeaderView(mHeaderView);
        mContentRecyclerView.setAdapter(wrapperAdapter);

        mParticitantsAddView = mHeaderView.findViewById(R.id.topic_sender_participants_add);
        mSenderItemLinearLayout = (LinearLayout) mHeaderView.findViewById(R.id.selected_tamil_item_ll);
        mSelectSenderTmailImageView = (ImageView) mHeaderView.findViewById(R.id.select_tmail_triangle_btn);
        txtMyName = (TextView) mHeaderView.findViewById(R.id.txt_my_name);
        txtMyTmail = (TextView) mHeaderView.findViewById(R.id.txt_my_temail);
        imgAvatar = (ShapeImageView) mHeaderView.findViewById(R.id.img_avatar);
        mTitleEditView = (EditText) mHeaderView.findViewById(R.id.new_topic_title_edit);
        mSenderArrowImage = (ImageView) mHeaderView.findViewById(R.id.topic_sender_select_arrow);
        //箭头icon
        mArrowDrawableUp = ThemeConfigUtil.getDrawableWithColor("operation_up", "choose_icon_color");
        mArrowDrawableDown = ThemeConfigUtil.getDrawableWithColor("operation_down", "choose_icon_color");

        // Placeholder text until updateCdtpToView fills in the chosen card.
        txtMyName.setText(mMyTmail);
        txtMyTmail.setText(mMyTmail);
        //初始化数据
        initData();
        //输入框监听
        initTitleListener();

        // The default true makes the tip appear on first entry; showTipDialog writes false under
        // the same key, because it receives mPublishType as publishType.
        boolean isShowTipDialog = SPUtils.getInstance().getBoolean(KEY_IS_SHOW_TIP_DIALOG + mPublishType, true);
        // Posted on the header with a 300 ms delay, so the dialog is shown after the content view
        // has been returned.
        if (isShowTipDialog) {
            //显示Dialog(根据不同的状态显示)
            mHeaderView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipDialog(mPublishType);
                }
            }, 300);
        }
        //皮肤适配
        refreshSkin();
        //自动弹出键盘
        KeyBoardUtil.showKeyBoard(getActivity(), mTitleEditView);
        return mContentView;
    }

    /**
     * Applies theme colour keys to the header's labels, field, cursor and separators, and shows
     * the sender arrow pointing down.
     */
    private void refreshSkin() {
        IMSkinUtils.setViewBgColor(mHeaderView, "backgroundColor");
        //头部说明
        IMSkinUtils.setTextColor((TextView) mHeaderView.findViewById(R.id.topic_sender_title_tip), "text_subtitle_color");
        IMSkinUtils.setEditTextColor(mTitleEditView, "text_main_color", "text_subtitle_color");
        IMSkinUtils.setEditTextCursor(mTitleEditView, "com_cursorColor");
        IMSkinUtils.setViewBgColor(mHeaderView.findViewById(R.id.topic_sender_line1), "separator_color");
        //发布者
        IMSkinUtils.setTextColor((TextView) mHeaderView.findViewById(R.id.txt_label_sender), "text_subtitle_color");
        IMSkinUtils.setTextColor(txtMyName, "text_subtitle_color");
        IMSkinUtils.setTextColor(txtMyTmail, "text_main_color2");
        mSenderArrowImage.setImageDrawable(mArrowDrawableDown);

        //说明
        IMSkinUtils.setTextColor((TextView) mHeaderView.findViewById(R.id.topic_sender_participants_tip), "text_subtitle_color");
        //添加按钮
        IMSkinUtils.setTextColor((TextView) mHeaderView.findViewById(R.id.topic_sender_add_participants_tip), "text_main_color");
        IMSkinUtils.setViewBgColor(mHeaderView.findViewById(R.id.topic_sender_line2), "separator_color");
    }

    /**
     * Tmail resources are the default, only NEW_TOPIC switches to the topic ones, and any other
     * type keeps the tmail set.
     */
    private void showTipDialog(int publishType) {
        Context context = getContext();
        if (context != null) {
            int resContent = R.string.tip_new_tmail_content;
            int resImage = R.drawable.tip_new_tmail_top_image;
            int resTitle = R.string.tip_new_tmail_title;
            if (publishType == NewTopicHelper.PublishType.NEW_TEMAIL) {//是群的话,就弹Tmail,下面分支设置
                resContent = R.string.tip_new_tmail_content;
                resImage = R.drawable.tip_new_tmail_top_image;
                resTitle = R.string.tip_new_tmail_title;
            }
            if (publishType == NewTopicHelper.PublishType.NEW_TOPIC) {//是话题的话就弹Topic
                resContent = R.string.tip_topic_content;
                resImage = R.drawable.tip_topic;
                resTitle = R.string.tip_topic_title;
            }
            //使用Builder模式弹出来
            FirstEnterTipDialog.Buidler buidler = new FirstEnterTipDialog.Buidler();
            buidler.setResContent(resContent)
                    .setResImage(resImage)
                    .setResTitle(resTitle);
            FirstEnterTipDialog firstEnterTipDialog = buidler.build(context);
            firstEnterTipDialog.show();
            // Writing false under the same key as the read in onCreateContentView stops the dialog
            // on later entries with this publish type.
            SPUtils.getInstance().put(KEY_IS_SHOW_TIP_DIALOG + publishType, false);
        }
    }

    /**
     * Every title edit re-checks send enablement, losing focus hides the keyboard and the
     * throttled add button opens the contact picker.
     */
    private void initTitleListener() {
        //输入监听
        mTitleEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSendClickable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //焦点变化的监听
        mTitleEditView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    KeyBoardUtil.hideSoftInput(getActivity(), mTitleEditView.getWindowToken());
                }
            }
        });
        //添加按钮事件
        mParticitantsAddView.setOnClickListener(new OnClickListenerThrottle() {
            @Override
            public void onClickBack(View v) {
                openChooseContact();
            }
        });
    }

    /**
     * 打开联系人
     */
    private void openChooseContact() {
        Context mContext = getContext();

        /* 选择联系人的参数 */
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("my_tmail", mMyTmail);
        paramMap.put("operateType", -1);
        paramMap.put("title", mContext.getResources().getString(R.string.chat_create_single_choose_contact));
        //需要过滤 的Tmail列表
        paramMap.put("selected_list", mTopicSenderAdapter.getTemails());
        paramMap.put("item_select_type", 2);
        // The listener is registered before the contact page opens, so the confirm callback is in
        // place when the user picks.
        SelectContactHelper.getInstance().initDataAndListener(paramMap, new SelectContactHelper.SelectContactActionListener() {
            @Override
            public void onRightConfirmButtonAction(String jsonString, Activity activity) {
                // The picker returns its choice as JSON, parsed here into TmailDetail items.
                List<TmailDetail> joinTmails = JsonConversionUtil.fromJsonList(jsonString, TmailDetail.class);
                //最大数量判断
                if (checkOverMaxParticipants(joinTmails)) {
                    return;
                }
                mTopicSenderAdapter.addTemails(joinTmails);
                //最后判断
                checkSendClickable();
                // Closes the picker page and returns to this form.
                activity.onBackPressed();
            }

            @Override
            public void onLeftBackButtonAction() {
                //静默处理
            }
        });
        /*启动联系人页*/
        MessageModel.getInstance().openContactFragment(mContext, "", null);
    }

    /**
     * Dispatches only while attached to a context; the result is handled in resolve.
     */
    private void initData() {
        if (getContext() != null) {
            ActionDispatcher.getInstance().dispatch(TopicSenderAction.makeInitDataAction(mPreSession));
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        //箭头转化
        switch (mTriangleType) {
            case TRIANGLE_TMAIL_TYPE:
                mSelectSenderTmailImageView.setRotation((float) animator.getAnimatedValue());
                break;
        }
    }

    @Override
    public boolean onBackPress() {
        //关闭键盘
        hideSoftInput();
        if (cdtpCardCheckPopupWindow != null) {
            cdtpCardCheckPopupWindow.dismiss();
        }
        return super.onBackPress();
    }

    private void hideSoftInput() {
        // The hide call runs only when the keyboard is open.
        if (KeyBoardUtil.isSoftInputOpen(getActivity())) {
            KeyBoardUtil.hideSoftInput(getActivity());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mSenderItemLinearLayout) {
            mTriangleType = TRIANGLE_TMAIL_TYPE;
            showSelectCardList();
        }
    }

    /**
     * 展示弹窗
     */
    private void showSelectCardList() {
        // The popup is filled with mCardList only when first created, so cards loaded later are
        // not added to it.
        if (cdtpCardCheckPopupWindow == null) {
            cdtpCardCheckPopupWindow = ListCdtpCardCheckPopupWindow.getInstance(getActivity());
            cdtpCardCheckPopupWindow.addAllData(mCardList);
            //Dismiss后显示向下的箭头
            cdtpCardCheckPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSenderArrowImage.setImageDrawable(mArrowDrawableDown);
                }
            });
        }

        // The identifier of the current card lets the popup mark it as selected.
        String curSelId = ListCdtpCardCheckPopupWindow.getPopCardIdentify(currSelCdtp);

        cdtpCardCheckPopupWindow.showHidePopupWindow(mSenderItemLinearLayout, curSelId,
                new ListCdtpCardCheckPopupWindow.ItemClickListener() {
                    @Override
                    public void onItemClick(CdtpCard select) {
                        // Picking the create entry leaves the sender unchanged; any other card
                        // updates the labels, avatar, currSelCdtp and mMyTmail, and the arrow
                        // turns down in both cases.
                        if (!TextUtils.equals(select.getTemail(), "create_cdtp_card")) {
                            txtMyName.setText(select.getName());
                            txtMyTmail.setText(select.getTemail());
                            updateAvatarImage(select);
                            //更新当前选中值
                            currSelCdtp = select;
                            mMyTmail = currSelCdtp.getTemail();
                            cdtpCardCheckPopupWindow.setShowing(false);
                        }
                        mSenderArrowImage.setImageDrawable(mArrowDrawableDown);
                    }
                });
        // The arrow points up only when the call above left the popup showing.
        if (cdtpCardCheckPopupWindow.isShowing()) {
            mSenderArrowImage.setImageDrawable(mArrowDrawableUp);
        }
    }

    @Override
    public void resolve(String methodName, LightBundle fromMethodName) {
        switch (methodName) {
            case "topic_sender_init_action":
                if (fromMethodName != null) {
                    mCardList = (List<CdtpCard>) fromMethodName.getValue("key_cdtp_cards");
                    updateCdtpToView(mCardList);
                    //数据初始化
                    List<TmailDetail> initList = (List<TmailDetail>) fromMethodName.getValue("s_temail_list");
                    if (mTopicSenderAdapter != null
                            && initList != null && !initList.isEmpty()) {
                        mTopicSenderAdapter.setData(initList);
                    }
                }
                break;
        }
    }

    @Override
    public void reject(String methodName, int errCode, String errMsg) {

    }

    /**
     * A null or empty list changes nothing, leaving currSelCdtp null and the sender row without a
     * click listener.
     */
    private void updateCdtpToView(List<CdtpCard> cdtpList) {
        if (cdtpList != null && cdtpList.size() > 0) {
            // The card matching the sender tmail, or else the first card, becomes the default
            // sender until the user picks another one in the popup.
            CdtpCard carInfo = cdtpList.get(0);
            for (CdtpCard card : cdtpList) {
                if (card != null && TextUtils.equals(card.getTemail(), mMyTmail)) {
                    carInfo = card;
                    break;
                }
            }
            currSelCdtp = carInfo;
            //显示头像
            MessageModel.getInstance().showAvatar(
                    carInfo.getAvatar(), 4, carInfo.getTemail(), imgAvatar);
            txtMyName.setText(carInfo.getName());
            txtMyTmail.setText(carInfo.getTemail());
            updateAvatarImage(carInfo);
            // The sender row becomes clickable only once there are cards to choose from.
            mSenderItemLinearLayout.setOnClickListener(this);

            if (!TextUtils.isEmpty(mTalkerTmail)) {
                //添加收件人
                CreateChatReceiverBean receiverBean = new CreateChatReceiverBean();
                receiverBean.setTmailId(mTalkerTmail);
            }
        }
    }

    /**
     * Loads the card's avatar into the header image view.
     */
    private void updateAvatarImage(CdtpCard carInfo) {
        MessageModel.getInstance().showAvatar(
                carInfo.getAvatar(), 4, carInfo.getTemail(), imgAvatar);
    }

    /**
     * 标题不为空且有参与人时才可发送
     */
    private void checkSendClickable() {
        // Returns until the navigation bar exists, so early text changes during setup have no
        // effect.
        if (mNavBuilder == null || mNavigationBar == null) {
            return;
        }
        String content = mTitleEditView.getText().toString().trim();
        List<String> receivers = mTopicSenderAdapter.getTemails();

        // The title is trimmed first: "Plan" with no participants stays disabled, "Plan" with one
        // is enabled, and a title of spaces stays disabled.
        if (!TextUtils.isEmpty(content) && receivers != null && !receivers.isEmpty()) {
            disableRight = false;
            mNavigationBar.refreshRightColorName("navBar_rightTitleColor");
        } else {
            disableRight = true;
            mNavigationBar.refreshRightColorName("navBar_titleDisableColor");
        }
    }

    /**
     * 超过最大限值判断
     *
     * @return boolean
     */
    private boolean checkOverMaxParticipants(List<TmailDetail> joinTmails) {
        // A missing adapter never blocks, and null lists count as empty.
        if (mTopicSenderAdapter == null) {
            return false;
        }
        List<String> temails = mTopicSenderAdapter.getTemails();
        if (temails == null) {
            temails = Collections.emptyList();
        }
        if (joinTmails == null) {
            joinTmails = Collections.emptyList();
        }
        // The test is strictly greater, so a total of exactly 50 participants is allowed.
        if (temails.size() + joinTmails.size() > MAX_PARTICIPANTS_NUM) {
            ToastUtil.showTextViewPrompt(R.string.participants_size_tip);
            return true;
        }
        return false;
    }

    /**
     * These NewTopicListener callbacks are empty, so calls from the helper leave this screen
     * unchanged.
     */
    @Override
    public void addInputView(List<TopicBody.TopicContentBody> pList) {

    }

    @Override
    public void addInputView(TopicBody.TopicContentBody body) {

    }

    @Override
    public void clearControlBarText() {

    }

    @Override
    public void hideInputControl() {

    }

    @Override
    public void addTopicContent(List<TopicBody.TopicContentBody> sendMsgBody) {

    }

    /**
     * 话题发送消息成功,发送话题时跳到话题内部,发送多人消息时跳到单聊界面
     *
     * @param bundle
     */
    @ActionResolve("topic_sender_action")
    public void sendTopicSuccess(LightBundle bundle) {
        // Closes the loading dialog shown by the send click before any navigation.
        dismissLoadingDialog();
        // The type must be present, because the cast unboxes it.
        int sendMessageType = (int) bundle.getValue("s_send_message_type");//发送消息类型
        // Single sends open the one-to-one chat; failed recipients are first listed joined by "、",
        // e.g. a, b and c become "a、b、c".
        if (sendMessageType == NewTopicHelper.PublishMessageType.SINGLE_TYPE) {//发送多人消息
            final String talkerTmail = (String) bundle.getValue("s_talker_temail");
            List<String> failList = (List<String>) bundle.getValue("s_fail_list");
            if (failList != null && !failList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < failList.size(); i++) {
                    sb.append(failList.get(i));
                    if (i != failList.size() - 1) {
                        sb.append("、");
                    }
                }
                //发送部分失败
                TCommonDialogBean tdBean = new TCommonDialogBean();
                //不设置左边按钮
                tdBean.setTitle(getString(R.string.topic_send_fail_tip_title));
                tdBean.setContent(sb.toString());
                tdBean.setContentColor(ThemeConfigUtil.getColor("tabbar_itemTitleNormalColor"));
                tdBean.setRightButColor(ThemeConfigUtil.getColor("txt_button_Color"));
                tdBean.setRightButText(getResources().getString(R.string.register_error_btn));
                // The chat opens only after the user presses the dialog's right button.
                MessageModel.getInstance().NoTitleDialog(getContext(), tdBean).call(new Resolve() {
                    @Override
                    public void call(Object obj) {
                        openSingleChat(talkerTmail);
                    }
                });
            } else {
                openSingleChat(talkerTmail);
            }
        } else {
            // Topic sends open the topic itself, after the same failure dialog when some
            // recipients failed.
            if (sendMessageType == NewTopicHelper.PublishMessageType.MUTI_TYPE
                    && mPublishType == NewTopicHelper.PublishType.NEW_TOPIC) {//发送话题
                List<String> failList = (List<String>) bundle.getValue("s_fail_list");
                final CTNMessage ctnMessage = (CTNMessage) bundle.getValue("s_messages");
                if (failList != null && !failList.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < failList.size(); i++) {
                        sb.append(failList.get(i));
                        if (i != failList.size() - 1) {
                            sb.append("、");
                        }
                    }
                    //发送部分失败
                    TCommonDialogBean tdBean = new TCommonDialogBean();
                    //不设置左边按钮
                    tdBean.setTitle(getString(R.string.topic_send_fail_tip_title));
                    tdBean.setContent(sb.toString());
                    tdBean.setContentColor(ThemeConfigUtil.getColor("tabbar_itemTitleNormalColor"));
                    tdBean.setRightButColor(ThemeConfigUtil.getColor("txt_button_Color"));
                    tdBean.setRightButText(getResources().getString(R.string.register_error_btn));
                    MessageModel.getInstance().NoTitleDialog(getContext(), tdBean).call(new Resolve() {
                        @Override
                        public void call(Object obj) {
                            openTopicChat(ctnMessage);
                        }
                    });
                } else {
                    openTopicChat(ctnMessage);
                }
            }

            // Runs for every non-single type, even when the topic branch above was skipped, and
            // reloads the session when an id came back.
            String sessionId = (String) bundle.getValue("s_session_id");
            if (!TextUtils.isEmpty(sessionId)) {
                ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(sessionId, 2));
            }
        }
    }

    /**
     * 跳到point-to-point单聊的地方
     */
    private void openSingleChat(String talkerTmail) {
        //通过接口跳转P2P单聊界面
        MessageModel.getInstance().openChatFragment(getActivity(), "", mMyTmail, talkerTmail, 0, 0);
    }

    /**
     * 跳转话题内部
     *
     * @param ctnMessage
     */
    private void openTopicChat(CTNMessage ctnMessage) {
        // A null message opens nothing; the session id is built from mMyTmail and the message id
        // and is passed twice.
        if (ctnMessage != null) {
            String sessionId = ChatUtils.makeSession(mMyTmail, ctnMessage.getMsgId());
            MessageModel.getInstance().openChatReplyFragment(getActivity(), mMyTmail, sessionId, 2, sessionId, ctnMessage.getMsgId(), 0);
        }
    }

    @ActionReject("topic_sender_action")
    public void sendTopicFail(int code, String msg) {
        dismissLoadingDialog();
        if (code == -1) {
            ToastUtil.showTextViewPrompt(msg);
        }
    }

    /**
     * 话题列表长按
     *
     * @param view
     * @param tmailDetail
     * @return
     */
    @Override
    public boolean onItemLongClick(View view, final TmailDetail tmailDetail) {
        List<String> dialogList = new ArrayList<>();
        dialogList.add(getString(R.string.delete));
        MessageModel.getInstance().showOperateDialog(getContext(), dialogList, null, 0, false, new Resolve<Integer>() {
            @Override
            public void call(Integer obj) {
                // A null choice is ignored, leaving the list as it was.
                if (obj == null) {
                    return;
                }
                int chooseId = obj;
                if (chooseId == 0) {
                    //删除
                    mTopicSenderAdapter.removeTemail(tmailDetail);
                    checkSendClickable();
                }
            }
        });
        return true;
    }
}
