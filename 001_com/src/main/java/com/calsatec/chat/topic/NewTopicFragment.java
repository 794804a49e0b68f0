/*
 * A compose screen for a new topic or a new temail. It has a header with a sender card picker,
 * receiver and CC address lines and a subject field, followed by a list of content blocks that the
 * input control bar and the helper add. The fragment binds to ActionDispatcher for NewTopicAction
 * and then dispatches an init action; its "new_topic_init_action" result arrives in resolve and
 * fills the sender cards. Every change to receivers, CCs, subject or content runs
 * checkSendClickable, which sets disableRight and the send button colour. A permitted send
 * dispatches a topic or temail action chosen by mPublishType, and the matching @ActionResolve or
 * @ActionReject method dismisses the loading dialog and opens a chat or reports failures.
 */
package com.calsatec.chat.topic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.panel.MessageControlBar;
import com.syvero.panel.adapter.ChatEmojiGridViewAdapter;
import com.syvero.panel.bean.EmojiItem;
import com.syvero.panel.bean.ItemApp;
import com.syvero.panel.bean.TNPNoticeMenu;
import com.syvero.panel.utils.MessageInputExtensibleUtils;
import com.syvero.panel.widgets.TextProgressBar;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.bean.TCommonDialogBean;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.KeyBoardUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.bean.CreateChatReceiverBean;
import com.calsatec.chat.itemholder.itemView.ItemAddTemailsLine;
import com.calsatec.chat.itemholder.itemView.ItemLine;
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
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.register.ListCdtpCardCheckPopupWindow;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays several roles at once: float animator listener for the sender arrow, click listener for
 * the sender row, Promise for init results, input-panel listener for the control bar, and
 * NewTopicListener so NewTopicHelper can push content blocks back here.
 */
public class NewTopicFragment extends BaseTitleFragment implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener,
        Promise, MessageControlBar.OnInputPanelListener, NewTopicListener {
    /**
     * Prefix of the first-run tip flag key; the publish type's int is appended, so each publish
     * type keeps its own flag and shows its tip once.
     */
    private static final String KEY_IS_SHOW_TIP_DIALOG = "KEY_" + NewTopicFragment.class.getSimpleName();
    /**
     * When mTriangleType holds this value, onAnimationUpdate rotates the sender triangle icon;
     * onClick sets it when the sender row is tapped.
     */
    private static final int TRIANGLE_TMAIL_TYPE = 1;//选择tmail箭头弹出类型
    private NavigationBuilder mNavBuilder;
    private View mViewContainer;
    private MessageControlBar mControlBar;

    //header view
    private ViewGroup mReceiverContainer; //接收人、抄送人列表
    private LinearLayout mSenderItemLinearLayout; //选择发送人
    private ImageView mSelectSenderTmailImageView;//已选择的发送人tmail右侧的image icon
    private TextView txtMyName, txtMyTmail;
    private ShapeImageView imgAvatar;
    private Drawable mArrowDrawableUp, mArrowDrawableDown;
    private ImageView mSenderArrowImage;
    private View headerView;

    private RecyclerView mMessageRecycleView;
    private NewTopicContentAdapter mMessageAdapter;
    //传进来的数据
    private String mNaviTitle, mMyTmail;
    /**
     * Stays NEW_TOPIC only when no arguments are given; otherwise initDataFromFront overwrites it
     * with getInt("publish_type"), which yields 0 if the key is absent.
     */
    private int mPublishType = NewTopicHelper.PublishType.NEW_TOPIC;
    EditText mTitleEditView;
    private NewTopicHelper mHelper;

    /**
     * Built lazily on the first showSelectCardList call and reused afterwards; both back paths
     * dismiss it so it does not stay on screen.
     */
    private ListCdtpCardCheckPopupWindow cdtpCardCheckPopupWindow;
    /**
     * Sender cards from the init action result; handed to the popup only when the popup is first
     * built.
     */
    private List<CdtpCard> mCardList;
    /**
     * Receiver passed in by the caller; addReceiverItem puts it into the receiver line up front.
     */
    private String mTalkerTmail;
    private MediaUploadManager mMediaUploadManager;

    /**
     * Set in initData, so it is null until then; hideSoftInput checks it for that reason.
     */
    private InputMethodManager mInputManager;
    //用于区分文本更新的位置
    private int mCurrentEditPosition = -1;
    /***
     * 是否输入有效信息 false 正常 true 禁用发送按钮
     */
    private boolean disableRight = true;
    private int mTriangleType = 0;
    /**
     * Sender card used for sending and for the popup's current selection; set by updateCdtpToView
     * and by a pick in the popup, and null until the init result arrives.
     */
    private CdtpCard currSelCdtp;

    /**
     * Shared items from the arguments; initRecycleView turns them into content blocks and uploads
     * them.
     */
    private ArrayList<ShareBean> mShareData;
    private ItemAddTemailsLine.Builder mReceiverItem;
    private ItemAddTemailsLine.Builder mCCItem;

    /**
     * Set to 2 before a video request and 3 before a photo request.
     */
    private int requestType;

    /**
     * Builds a back/title/right bar whose right "send" text starts in the disabled colour,
     * matching disableRight's initial true. The builder is kept in mNavBuilder, and
     * checkSendClickable does nothing until it is set.
     */
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null)
            builder = new NavigationBuilder();

        // Falls back to the default new-topic title when the arguments gave none.
        if (TextUtils.isEmpty(mNaviTitle))
            mNaviTitle = getString(R.string.notice_more_new_topic);
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setTitle(mNaviTitle)
                .setRight(getString(R.string.create_new_chat_title_send))
                .setRightColorResName("navBar_titleDisableColor")
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        if (disableRight) {
                            return;
                        }
                        // Drops repeated taps that come within the fast-click window, keyed by the
                        // navigation bar's id.
                        if (mNavigationBar != null && NoticeFastClickUtils.isFastClick(mNavigationBar.getId())) {
                            return;
                        }
                        hideSoftInput();

                        // Collects the subject, both address lists and the content blocks. The
                        // loading dialog shown here is dismissed by sendTopicSuccess/sendTopicFail
                        // or sendTmailSuccess/sendTmailFail, depending on which action was
                        // dispatched.
                        if (mHelper != null) {
                            String sublect = mTitleEditView.getText().toString();
                            List<String> receives = mReceiverItem.getTmails();
                            List<String> ccs = mCCItem.getTmails();
                            List<TopicBody.TopicContentBody> list = mMessageAdapter.getMessages();
                            showLoadingDialog(true);
                            if (mPublishType == NewTopicHelper.PublishType.NEW_TOPIC) {
                                ActionDispatcher.getInstance().dispatch(NewTopicAction.sendTopicAction(getContext(), currSelCdtp, sublect, receives, ccs, list));

                            } else if (mPublishType == NewTopicHelper.PublishType.NEW_TEMAIL) {
                                ActionDispatcher.getInstance().dispatch(NewTopicAction.sendTmailAction(getContext(), currSelCdtp, sublect, receives, ccs, list));
                            }
                        }
                    }

                    @Override
                    public void onBackClick() {
                        // Closes the sender popup before leaving so it does not outlive the
                        // screen.
                        if (cdtpCardCheckPopupWindow != null) {
                            cdtpCardCheckPopupWindow.dismiss();
                        }
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }

                    @Override
                    public void onTitleClick(String userTitle) {
                    }
                });
        mNavigationBar.init(builder);
        mNavBuilder = builder;
        return mNavBuilder;
    }

    /**
     * Keyboard height from the previous layout pass; compared with the new one to detect the
     * keyboard growing.
     */
    private int mSoftInputHeght = 0;
    /**
     * Estimates the keyboard height as root view height minus the bottom of the visible frame. For
     * example, root 2000 and visible bottom 1200 give 800. When that exceeds the stored height
     * (say 0), the list scrolls to its end so the newest content stays in view. Storing the new
     * value each pass means that closing the keyboard lowers it, so the next opening scrolls
     * again.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener mSoftInputLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (getActivity() == null) {
                return;
            }
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
            int softHeight = screenHeight - r.bottom;

            if (softHeight > mSoftInputHeght) {
                mMessageRecycleView.scrollToPosition(mMessageAdapter.getItemCount());
            }
            mSoftInputHeght = softHeight;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding in onCreate routes NewTopicAction results (with NewTopicViewState) to this
        // fragment's resolve/reject and annotated methods; onDestroy unbinds it.
        ActionDispatcher.getInstance().bind(NewTopicAction.class, NewTopicViewState.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mReceiverItem is created in onCreateContentView, so this removal assumes the content
        // view was built; it pairs with the add at the end of onCreateContentView.
        mReceiverItem.getEditText().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputLayoutListener);

        ActionDispatcher.getInstance().unBind(NewTopicAction.class, this);
        if (mMediaUploadManager != null) {
            // Lets the upload manager release its work when the screen goes away.
            mMediaUploadManager.onDestroy();
        }
    }

    @Override
    public void initDataFromFront() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (!TextUtils.isEmpty(bundle.getString("topic_myTmail"))) {
                mMyTmail = bundle.getString("topic_myTmail");
            } else {
                List<String> tmailList = new TmailInitManager().getTemails();
                if (tmailList != null && !tmailList.isEmpty())
                    mMyTmail = tmailList.get(0);
            }

            if (!TextUtils.isEmpty(bundle.getString("topic_receiveTmail"))) {
                mTalkerTmail = bundle.getString("topic_receiveTmail");
            }
            mPublishType = bundle.getInt("publish_type");
            mNaviTitle = bundle.getString("topic_title");
            mShareData = bundle.getParcelableArrayList("share_data");
        }
    }

    /**
     * Wraps the content in an extra FrameLayout that the control bar uses as its helper container.
     * mControlBar is assigned in onCreateContentView, so that must have run by the time it is used
     * here.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //外包一层FrameLayout，供输入面板使用
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() != null) {
            FrameLayout helper = new FrameLayout(getActivity());
            helper.addView(onCreateView);
            mControlBar.setHelperViewGroup(helper);
            return helper;
        } else
            return onCreateView;
    }


    @Override
    public View onCreateContentView() {
        // The helper gets this fragment as its NewTopicListener, so picked media and functions
        // come back through addInputView, addTopicContent and clearControlBarText.
        mHelper = new NewTopicHelper(getActivity(), this);
        mViewContainer = View.inflate(getActivity(), R.layout.fragment_new_topic, null);
        mMessageRecycleView = (RecyclerView) mViewContainer.findViewById(R.id.new_topic_content_recycle);
        mControlBar = (MessageControlBar) mViewContainer.findViewById(R.id.new_topic_control_bar_view);

        //初始化header view
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_new_topic_header, null, false);
        mReceiverContainer = (ViewGroup) headerView.findViewById(R.id.receiver_layout);
        mSenderItemLinearLayout = (LinearLayout) headerView.findViewById(R.id.selected_tamil_item_ll);//选择发送人
        mSelectSenderTmailImageView = (ImageView) headerView.findViewById(R.id.select_tmail_triangle_btn);//已选择的发送人tmail右侧的image icon
        txtMyName = (TextView) headerView.findViewById(R.id.txt_my_name);
        txtMyTmail = (TextView) headerView.findViewById(R.id.txt_my_temail);
        imgAvatar = (ShapeImageView) headerView.findViewById(R.id.img_avatar);
        mTitleEditView = (EditText) headerView.findViewById(R.id.new_topic_title_edit);
        mSenderArrowImage = (ImageView) headerView.findViewById(R.id.topic_sender_select_arrow);

        mArrowDrawableUp = ThemeConfigUtil.getDrawableWithColor("operation_up", "choose_icon_color");
        mArrowDrawableDown = ThemeConfigUtil.getDrawableWithColor("operation_down", "choose_icon_color");
        // Temporary text: updateCdtpToView replaces it with the chosen card's name and temail once
        // the cards arrive.
        txtMyName.setText(mMyTmail);
        txtMyTmail.setText(mMyTmail);

        mControlBar.setOnInputPanelListener(this, MessageInputExtensibleUtils.INPUT_COMMON_TYPE);

        // Header rows in order: a divider with a 16dp top margin, the receiver line, a divider,
        // the CC line and a divider. Both address builders must exist before checkSendClickable or
        // the send button reads them.
        addLineItem(ScreenUtil.dp2px(16));
        addReceiverItem();
        addLineItem(0);
        addCCItem();
        addLineItem(0);
        //更新皮肤
        IMSkinUtils.setTextColor((TextView) headerView.findViewById(R.id.txt_label_sender), "text_subtitle_color");
        IMSkinUtils.setTextColor(txtMyName, "text_subtitle_color");
        IMSkinUtils.setTextColor(txtMyTmail, "text_main_color2");
        IMSkinUtils.setTextColor(mTitleEditView, "text_main_color2");
        IMSkinUtils.setViewBgColor(headerView.findViewById(R.id.line1), "separator_color");

        // Order matters: initRecycleView needs headerView and mHelper and creates
        // mMediaUploadManager with the current mMyTmail, and initData sets the mInputManager that
        // the delayed runnable below uses.
        initRecycleView();
        initData();
        initTitleListener();

        // The flag defaults to true, so the tip dialog appears on first entry for each publish
        // type; showTipDialog then stores false.
        boolean isShowTipDialog = SPUtils.getInstance().getBoolean(KEY_IS_SHOW_TIP_DIALOG + mPublishType, true);
        if (isShowTipDialog) {
            // Waits 300 ms before showing the tip dialog.
            mViewContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipDialog(mPublishType);
                }
            }, 300);
        } else {
            // When no tip is due, after 300 ms the control bar panels are hidden and the keyboard
            // is opened on the receiver field so addresses can be typed at once.
            mControlBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideInputControl();
                    mInputManager.showSoftInput(mReceiverItem.getEditText(), 0);
                }
            }, 300);
        }
        mReceiverItem.getEditText().getViewTreeObserver().addOnGlobalLayoutListener(mSoftInputLayoutListener);
        return mViewContainer;
    }

    /**
     * Starts from the new-temail texts and image, and only NEW_TOPIC swaps in the topic ones; any
     * other type keeps the temail resources. The flag for this type is stored as false only when a
     * context exists and the dialog was shown.
     */
    private void showTipDialog(int publishType) {
        Context context = getContext();
        if (context != null) {
            int resContent = R.string.tip_new_tmail_content;
            int resImage = R.drawable.tip_new_tmail_top_image;
            int resTitle = R.string.tip_new_tmail_title;
            if (publishType == NewTopicHelper.PublishType.NEW_TEMAIL) {
                resContent = R.string.tip_new_tmail_content;
                resImage = R.drawable.tip_new_tmail_top_image;
                resTitle = R.string.tip_new_tmail_title;
            }
            if (publishType == NewTopicHelper.PublishType.NEW_TOPIC) {
                resContent = R.string.tip_topic_content;
                resImage = R.drawable.tip_topic;
                resTitle = R.string.tip_topic_title;
            }

            FirstEnterTipDialog.Buidler buidler = new FirstEnterTipDialog.Buidler();
            buidler.setResContent(resContent).setResImage(resImage).setResTitle(resTitle);
            FirstEnterTipDialog firstEnterTipDialog = buidler.build(context);
            firstEnterTipDialog.show();
            SPUtils.getInstance().put(KEY_IS_SHOW_TIP_DIALOG + publishType, false);
        }
    }


    private void initRecycleView() {
        //初始化消息列表
        mMessageRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mMessageAdapter = new NewTopicContentAdapter(getContext());
        // Each content change re-checks the send button. A tap on a text block copies its text
        // into the control bar and records its position, so the next send in onSendTextRequest
        // rewrites that block instead of appending.
        mMessageAdapter.setContentChangelistener(new NewTopicContentAdapter.OnContentChange() {
            @Override
            public void onContentChange(List<TopicBody.TopicContentBody> list) {
                checkSendClickable();
            }

            @Override
            public void onTextClick(View view, CharSequence text, int position) {
                if (mControlBar != null && !TextUtils.isEmpty(text)) {
                    mControlBar.setText(text.toString());
                    mCurrentEditPosition = position;
                    KeyBoardUtil.showKeyBoard(getActivity(), view);
                }
            }
        });
        // mMessageAdapter is wrapped so the header view sits above the content blocks within one
        // list.
        HeaderAndFooterRecyclerViewAdapter recyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mMessageAdapter);
        recyclerViewAdapter.addHeaderView(headerView);
        mMessageRecycleView.setAdapter(recyclerViewAdapter);
        // ItemTouchHelper drives touch gestures on the rows through RecyclerViewTouchCallback,
        // which operates on mMessageAdapter.
        ItemTouchHelper.Callback callback = new RecyclerViewTouchCallback(mMessageAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mMessageRecycleView);

        // Must follow the adapter's creation because the manager is given the adapter; it keeps
        // the sender tmail current at this point.
        mMediaUploadManager = new MediaUploadManager(mMyTmail, mMessageAdapter);

        View view = mViewContainer.findViewById(R.id.new_topic_input_container);
        // On finger release, this shows the control bar and selects its edit field, and consumes
        // the event. Every other action returns false and passes through.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mControlBar.setVisibility(View.VISIBLE);
                    mControlBar.selectEdit(true);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Shared items follow the same steps as addTopicContent: they are built into blocks by the
        // helper, appended, scrolled to and uploaded one by one.
        if (mShareData != null && !mShareData.isEmpty()) {
            List<TopicBody.TopicContentBody> list = mHelper.buildContent(mShareData);
            if (list != null && !list.isEmpty()) {
                mMessageAdapter.addMessages(list);
                mMessageRecycleView.scrollToPosition(mMessageAdapter.getItemCount());
                for (TopicBody.TopicContentBody itemData : list) {
                    mMediaUploadManager.uploadMedia(itemData);
                }
            }
        }
    }

    private void initTitleListener() {
        // Only onTextChanged acts: each subject edit re-checks whether send may be enabled.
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
    }

    /**
     * The dispatched init action answers in resolve("new_topic_init_action") with the sender
     * cards. If there is no context, this returns before mInputManager is set, and the keyboard
     * helpers then have no manager.
     */
    private void initData() {
        if (getContext() == null) {
            return;
        }
        //初始化model获取发送人
        ActionDispatcher.getInstance().dispatch(NewTopicAction.makeInitDataAction());
        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float valueAnimator;
        switch (mTriangleType) {
            case TRIANGLE_TMAIL_TYPE:
                valueAnimator = (float) animation.getAnimatedValue();
                mSelectSenderTmailImageView.setRotation(valueAnimator);
                break;
        }
    }

    /**
     * Hides the keyboard and closes the sender popup before the base class handles back.
     */
    @Override
    public boolean onBackPress() {
        hideSoftInput();
        if (cdtpCardCheckPopupWindow != null) {
            cdtpCardCheckPopupWindow.dismiss();
        }
        return super.onBackPress();
    }

    /**
     * Only the sender row is handled: it marks the triangle type and opens the card picker.
     */
    @Override
    public void onClick(View v) {
        if (v == mSenderItemLinearLayout) {
            mTriangleType = TRIANGLE_TMAIL_TYPE;
            showSelectCardList();
        }
    }


    /**
     * On later calls the popup keeps the cards it got when first built. The current card's
     * identifier is passed so the popup can mark it. The arrow turns up only if the popup is
     * showing after the call, and both dismissal and item clicks turn it down again.
     */
    private void showSelectCardList() {
        if (cdtpCardCheckPopupWindow == null) {
            cdtpCardCheckPopupWindow = ListCdtpCardCheckPopupWindow.getInstance(getActivity());
            cdtpCardCheckPopupWindow.addAllData(mCardList);
            cdtpCardCheckPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mSenderArrowImage.setImageDrawable(mArrowDrawableDown);
                }
            });
        }
        String curSelId = ListCdtpCardCheckPopupWindow.getPopCardIdentify(currSelCdtp);
        cdtpCardCheckPopupWindow.showHidePopupWindow(mSenderItemLinearLayout, curSelId, new ListCdtpCardCheckPopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(CdtpCard select) {
                // The "create_cdtp_card" entry leaves the sender unchanged. Any other pick updates
                // the header, currSelCdtp and mMyTmail, so later pickers, chats and sends use the
                // new sender.
                if (!TextUtils.equals(select.getTemail(), "create_cdtp_card")) {
                    txtMyName.setText(select.getName());
                    txtMyTmail.setText(select.getTemail());
                    updateAvatarImage(select);
                    currSelCdtp = select;
                    mMyTmail = currSelCdtp.getTemail();
                    cdtpCardCheckPopupWindow.setShowing(false);
                }
                mSenderArrowImage.setImageDrawable(mArrowDrawableDown);
            }
        });
        if (cdtpCardCheckPopupWindow.isShowing()) {
            mSenderArrowImage.setImageDrawable(mArrowDrawableUp);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        if (mInputManager != null && mViewContainer != null)
            mInputManager.hideSoftInputFromWindow(mViewContainer.getWindowToken(), 0);
    }

    @Override
    public void resolve(String action, LightBundle lightBundle) {
        switch (action) {
            case "new_topic_init_action":
                if (lightBundle != null) {
                    mCardList = (List<CdtpCard>) lightBundle.getValue("key_cdtp_cards");
                    updateCdtpToView(mCardList);
                }
                break;
        }
    }

    @Override
    public void reject(String action, int code, String message) {

    }

    private void updateCdtpToView(List<CdtpCard> list) {
        // The card matching the sender tmail, or else the first card, becomes the default sender
        // and replaces the tmail text set when the header was built.
        if (list != null && list.size() > 0) {
            // Example: with cards [A, B] and mMyTmail equal to B's temail, B is chosen; when no
            // card matches, A stays. Null entries are skipped during matching.
            CdtpCard cdtpCard = list.get(0);
            for (CdtpCard card : list) {
                if (card != null && TextUtils.equals(card.getTemail(), mMyTmail)) {
                    cdtpCard = card;
                    break;
                }
            }
            currSelCdtp = cdtpCard;
            // 绑定头像
            MessageModel.getInstance().showAvatar(cdtpCard.getAvatar(),
                    4,
                    cdtpCard.getTemail(), imgAvatar);
            // 设置名称
            txtMyName.setText(cdtpCard.getName());

            txtMyTmail.setText(cdtpCard.getTemail());

            //更新头像
            updateAvatarImage(cdtpCard);
            // The sender row becomes clickable only here, so the picker cannot open before a
            // non-empty card list has arrived.
            mSenderItemLinearLayout.setOnClickListener(this);

            if (!TextUtils.isEmpty(mTalkerTmail)) {
                CreateChatReceiverBean bean = new CreateChatReceiverBean();
                bean.setTmailId(mTalkerTmail);
            }
        }
    }

    /**
     * 头像
     */
    private void updateAvatarImage(CdtpCard selectCdtp) {
        // 绑定头像
        MessageModel.getInstance().showAvatar(selectCdtp.getAvatar(),
                4,
                selectCdtp.getTemail(), imgAvatar);
    }

    /**
     * 接收人
     */
    private void addReceiverItem() {
        // The receiver line; when a talker tmail was passed in, it starts with that address and
        // takes focus first.
        ItemAddTemailsLine.Builder item = new ItemAddTemailsLine.Builder(getContext(), null);
        mReceiverItem = item;
        item.setLeftText(getString(R.string.create_new_chat_receiver));
        item.setHintText(getString(R.string.create_new_chat_receiver_hint));
        item.setItemClickListener(new ItemAddTemailsLine.OnItemClickListener() {
            @Override
            public void onAddClick(View v) {
                // The helper opens the tmail picker for this line with the current sender, and the
                // keyboard is hidden so it does not cover the picker.
                mHelper.clickToChooseTmail(mMyTmail, mReceiverItem);
                hideSoftInput();
            }
        });

        if (!TextUtils.isEmpty(mTalkerTmail)) {
            item.addTalkTmailToReceiveMap(mTalkerTmail);
        }

        // Each address change re-checks send and then the combined limit; when that is exceeded,
        // the address just added to this line is removed.
        item.setOnTmailChangeListener(new ItemAddTemailsLine.OnTmailChangeListener() {
            @Override
            public void onTmailChange(Map<String, CreateChatReceiverBean> map) {
                checkSendClickable();
                boolean isChecked = checkReceivesSize();
                if (isChecked) mReceiverItem.deleteLastTmail();
            }
        });
        mReceiverContainer.addView(item.build());
        item.requestFocus();
    }

    private void addCCItem() {
        // Same as the receiver line but with no hint, no preset address and no initial focus; it
        // shares the same 20-address limit with the receiver line.
        ItemAddTemailsLine.Builder item = new ItemAddTemailsLine.Builder(getContext(), null);
        mCCItem = item;
        item.setLeftText(getString(R.string.send_temail_cc_text));
        item.setItemClickListener(new ItemAddTemailsLine.OnItemClickListener() {
            @Override
            public void onAddClick(View v) {
                mHelper.clickToChooseTmail(mMyTmail, mCCItem);
                hideSoftInput();
            }
        });
        item.setOnTmailChangeListener(new ItemAddTemailsLine.OnTmailChangeListener() {
            @Override
            public void onTmailChange(Map<String, CreateChatReceiverBean> map) {
                checkSendClickable();
                boolean isChecked = checkReceivesSize();
                if (isChecked) mCCItem.deleteLastTmail();
            }
        });
        mReceiverContainer.addView(item.build());
    }

    /**
     * Send is enabled only with at least one receiver or CC and either a non-blank subject or at
     * least one block. Example: one receiver, subject "  " and no blocks stays disabled; adding
     * one block enables it. Before the navigation bar is built it returns early and disableRight
     * keeps its last value.
     */
    private void checkSendClickable() {
        if (mNavBuilder == null || mNavigationBar == null) {
            return;
        }
        List<String> receivers = mReceiverItem.getTmails();
        List<String> ccs = mCCItem.getTmails();
        String title = mTitleEditView.getText().toString().trim();
        List<TopicBody.TopicContentBody> list = mMessageAdapter.getMessages();

        if ((receivers.isEmpty() && ccs.isEmpty()) || (TextUtils.isEmpty(title) && list.isEmpty())) {
            disableRight = true;
            mNavigationBar.refreshRightColorName("navBar_titleDisableColor");
        } else {
            disableRight = false;
            mNavigationBar.refreshRightColorName("navBar_rightTitleColor");
        }
    }

    /**
     * Counts receivers and CCs together, with a null list counting as 0. Example: 15 + 5 = 20
     * passes, while 15 + 6 = 21 shows the toast and returns true, so the caller drops the last
     * address.
     */
    private boolean checkReceivesSize() {
        boolean overLimit = false;
        List<String> receivers = mReceiverItem.getTmails();
        List<String> ccList = mCCItem.getTmails();
        int receiverSize = receivers == null ? 0 : receivers.size();
        int ccSize = ccList == null ? 0 : ccList.size();
        int totalSize = receiverSize + ccSize;
        if (totalSize > 20) {
            ToastUtil.showTextViewPrompt(R.string.receivers_size_tip);
            overLimit = true;
        }
        return overLimit;
    }

    /**
     * Adds a divider row to the header; the top margin is in pixels.
     */
    private void addLineItem(int topMargin) {
        ItemLine.Builder line = new ItemLine.Builder(getContext(), null)
                .setMarginTop(topMargin);
        mReceiverContainer.addView(line.build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded with the adapter so the helper can add picked media to the content
        // list.
        mHelper.onActivityResult(requestCode, resultCode, data, mMessageAdapter);
    }

    @Override
    public void onFragmentResult(String flag, Object result) {
        super.onFragmentResult(flag, result);
        mHelper.onFragmentResult(flag, result);
    }

    @Override
    public void onVoiceRequest(int action, long elapsed) {

    }

    @Override
    public void onVideoRequest() {
        // 2 marks a video request; the helper starts the video pick with this fragment as the
        // result target.
        requestType = 2;
        mHelper.onVideoRequest(this);
    }

    @Override
    public void onPhotoRequest(boolean compress) {
        // 3 marks a photo request; compress is passed on to the helper's picture chooser.
        requestType = 3;
        mHelper.onChoosePic(getActivity(), this, compress);
    }

    @Override
    public void onFunctionIconRequest() {

    }

    @Override
    public void onFunctionRequest(TNPNoticeMenu tnpNoticeMenu) {
        mHelper.onFunctionRequest(mMyTmail, tnpNoticeMenu);
    }

    @Override
    public void onSendGifFaceRequest(EmojiItem emojiItem) {

    }

    @Override
    public void onSendAppRequest(ItemApp itemApp) {

    }

    /**
     * With no edit in progress, the text becomes a new block, is appended, scrolled to and handed
     * to the upload manager like any other block. Example of an edit: onTextClick at position 3
     * then sending "hi" sets block 3's text to "hi", refreshes row 3 and resets the position. If
     * that block is missing or not of body type 1, the text is dropped and the position still
     * resets. The method always returns true.
     */
    @Override
    public boolean onSendTextRequest(String text, Map<String, Object> extras, boolean isSecret) {
        if (mCurrentEditPosition == -1) {
            TopicBuilder topicBuilder = new TopicBuilder();
            TopicBody.TopicContentBody body = topicBuilder.buildChatText(text);
            mMessageAdapter.addMessage(body);
            mMessageRecycleView.scrollToPosition(mMessageAdapter.getItemCount());
            mMediaUploadManager.uploadMedia(body);
        } else {
            TopicBody.TopicContentBody contentBody = mMessageAdapter.getMessage(mCurrentEditPosition);
            if (contentBody != null && contentBody.getBodyType() == 1) {
                CommonBody.TextBody textBody = (CommonBody.TextBody) contentBody.getBody();
                textBody.setText(text);
                mMessageAdapter.notifyItemChanged(mCurrentEditPosition);
                mCurrentEditPosition = -1;
            } else {
                mCurrentEditPosition = -1;
            }
        }
        return true;
    }

    @Override
    public boolean onSendInputRequest(Map<String, Object> extras, boolean isSecret) {
        if (isSecret) {
            return mHelper.onSendBurnRequest("", extras);
        } else {
            return mHelper.onSendTextRequest("", extras);
        }
    }

    @Override
    public void onTextRequest(String content) {
        mHelper.onTextRequest(content);
    }

    @Override
    public boolean onSendLongClickRequest(String text, Map<String, Object> extras) {
        return false;
    }

    @Override
    public void onTagChanged(int newTag) {

    }

    @Override
    public boolean onInterceptTouchPanelView(MotionEvent event) {
        return false;
    }

    @Override
    public void onAfterTextChanged(Editable s) {

    }

    @Override
    public void onChatEditCopy(String localImgUrl, String bigImgUrl) {

    }

    @Override
    public void onChatAtMember() {

    }

    @Override
    public void openFaceDetail(String faceId, String faceTitle) {

    }

    @Override
    public void onDownloadEmoji(final TextProgressBar progressBar, final ChatEmojiGridViewAdapter adapter) {

    }

    @Override
    public void onGotoFaceShop() {

    }

    @Override
    public boolean hasPanelPermission(String... perms) {
        return false;
    }

    @Override
    public void onHelperAction(int inputAction) {

    }

    @Override
    public void onMessageInput() {

    }

    @Override
    public void addInputView(List<TopicBody.TopicContentBody> list) {
        if (mControlBar != null) {
            mControlBar.hideAllControlView();
        }

        if (list == null || list.isEmpty()) {
            return;
        }
        addTopicContent(list);
    }

    @Override
    public void addInputView(TopicBody.TopicContentBody body) {
        if (mControlBar != null) {
            mControlBar.hideAllControlView();
        }
        if (body == null) {
            return;
        }
        addTopicContent(Collections.singletonList(body));
    }

    @Override
    public void clearControlBarText() {
        if (mControlBar != null) {
            mControlBar.clearString();
        }
    }

    @Override
    public void hideInputControl() {
        if (mControlBar != null) {
            mControlBar.hideAllControlView();
        }
    }

    @Override
    public void addTopicContent(List<TopicBody.TopicContentBody> list) {
        mMessageAdapter.addMessages(list);
        mMessageRecycleView.scrollToPosition(mMessageAdapter.getItemCount());
        for (TopicBody.TopicContentBody itemData : list) {
            mMediaUploadManager.uploadMedia(itemData);
        }
    }

    @ActionResolve("send_topic_action")
    public void sendTopicSuccess(LightBundle bundle) {
        dismissLoadingDialog();
        int type = (int) bundle.getValue("s_send_message_type");
        if (type == NewTopicHelper.PublishMessageType.SINGLE_TYPE) {
            String talkerTmail = (String) bundle.getValue("s_talker_temail");
            List<String> list = (List<String>) bundle.getValue("s_fail_list");
            if (list == null || list.isEmpty()) {
                openSingleChat(talkerTmail);
            } else {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    s.append(list.get(i));
                    if (i != list.size() - 1) {
                        s.append("、");
                    }
                }
                TCommonDialogBean bean = new TCommonDialogBean();
                bean.setTitle(getString(R.string.topic_send_fail_tip_title));
                bean.setContent(s.toString());
                bean.setContentColor(ThemeConfigUtil.getColor("tabbar_itemTitleNormalColor"));
                bean.setRightButColor(ThemeConfigUtil.getColor("txt_button_Color"));
                bean.setRightButText(getResources().getString(R.string.register_error_btn));
                MessageModel.getInstance().NoTitleDialog(getContext(), bean).call(new Resolve() {
                    @Override
                    public void call(Object object) {
                        openSingleChat(talkerTmail);
                    }
                });
            }

        } else if (type == NewTopicHelper.PublishMessageType.MUTI_TYPE && mPublishType == NewTopicHelper.PublishType.NEW_TOPIC) {
            List<String> list = (List<String>) bundle.getValue("s_fail_list");
            if (list == null || list.isEmpty()) {
                openTopicChat();
            } else {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    s.append(list.get(i));
                    if (i != list.size() - 1) {
                        s.append("、");
                    }
                }
                TCommonDialogBean bean = new TCommonDialogBean();
                bean.setTitle(getString(R.string.topic_send_fail_tip_title));
                bean.setContent(s.toString());
                bean.setContentColor(ThemeConfigUtil.getColor("tabbar_itemTitleNormalColor"));
                bean.setRightButColor(ThemeConfigUtil.getColor("txt_button_Color"));
                bean.setRightButText(getResources().getString(R.string.register_error_btn));
                MessageModel.getInstance().NoTitleDialog(getContext(), bean).call(new Resolve() {
                    @Override
                    public void call(Object object) {
                        openTopicChat();
                    }
                });
            }
        }
    }

    @ActionResolve("send_tmail_action")
    public void sendTmailSuccess(LightBundle bundle) {
        dismissLoadingDialog();
        if (mPublishType == NewTopicHelper.PublishType.NEW_TEMAIL) {
            int type = (int) bundle.getValue("s_send_message_type");
            if (type == NewTopicHelper.PublishMessageType.SINGLE_TYPE) {
                String talkerTmail = (String) bundle.getValue("s_talker_temail");
                openSingleChat(talkerTmail);
            } else if (type == NewTopicHelper.PublishMessageType.MUTI_TYPE) {
                MessageModel.getInstance().openMainActivity(getActivity());
            }
            //加载聊天列表
            List<String> sessionIds = (List<String>) bundle.getValue("s_send_sessions");
            if (sessionIds != null && !sessionIds.isEmpty()) {
                for (String sessionId : sessionIds) {
                    ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(sessionId));
                }
            }
        }
    }

    /**
     * Opens the chat with the sender as it is now, which may have been changed by the popup.
     */
    private void openSingleChat(String talkerTmail) {
        MessageModel.getInstance().openChatFragment(getActivity(), "", mMyTmail, talkerTmail, 0, 0);
    }

    private void openTopicChat() {
        MessageModel.getInstance().openChatFragment(getActivity(), "", mMyTmail, "", 2);
    }


    @ActionReject("send_topic_action")
    public void sendTopicFail(int code, String message) {
        dismissLoadingDialog();
        if (code == -1) {
            ToastUtil.showTextViewPrompt(message);
        }
    }

    @ActionReject("send_tmail_action")
    public void sendTmailFail(int code, String message) {
        dismissLoadingDialog();
        if (code == -1) {
            ToastUtil.showTextViewPrompt(message);
        }
    }
}
