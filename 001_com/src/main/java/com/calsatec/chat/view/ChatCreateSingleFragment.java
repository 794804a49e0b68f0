/*
 * Runs the screen for starting a one-to-one chat: the user picks a sender card, builds a list of
 * receivers and edits a message body, and the navigation bar's right button sends it. On create
 * the fragment binds to ActionDispatcher, and initData dispatches the init action. resolve then
 * receives the card list, and updateCdtpToView makes the first card the sender, creates the
 * presenter and adds any pre-set talker. Receivers live in mReceiverMap, keyed by tmail id and
 * kept in insertion order; setReceiverText redraws them as spans in the receiver field. Text typed
 * after mInputStartIndex is matched through the presenter, and a chosen result goes back through
 * dealReceiverBean. Sending needs at least one receiver, a non-empty mMyTmail and a presenter,
 * which exists only after the cards have arrived.
 */
package com.calsatec.chat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.calsatec.chat.adapter.ChatCreateSingleSearchResultAdapter;
import com.calsatec.chat.bean.CreateChatReceiverBean;
import com.calsatec.chat.contract.ChatCreateNewChatContract;
import com.calsatec.chat.customviews.NoCursorChangedEdit;
import com.calsatec.chat.customviews.ReplaceTextSpan;
import com.calsatec.chat.presenter.ChatCreateNewChatPresenter;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.RotateHelper;
import com.calsatec.chat.utils.dialog.FirstEnterTipDialog;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.utils.CursorColorUtils;
import com.calsatec.notification.utils.IMThemeUtil;
import com.calsatec.register.ListCdtpCardCheckPopupWindow;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.TmailDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建单聊天的fragment
 * 包含顶部导航，选择的收信人，选择的Tmail id  输入框，和发送的消息.
 *
 */

public class ChatCreateSingleFragment extends BaseTitleFragment implements ChatCreateNewChatContract.View, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, Promise {

    /**
     * Preference key for the first-visit tip dialog; it reads as true until showTipDialog stores
     * false, so the dialog appears once.
     */
    private static final String KEY_IS_SHOW_TIP_DIALOG = "KEY_" + ChatCreateSingleFragment.class.getSimpleName();

    /**
     * 导航按钮
     */
    private NavigationBuilder mNavBuilder;
    /**
     * Starts true so the send button ignores clicks until checkTitleBtnStatus finds receivers and
     * a sender tmail.
     */
    private boolean disableRight = true;

    /**
     * 选择Tmail输入框
     */
    private NoCursorChangedEdit mSelectReceiverTmailEdittext;
    private EditText mSendMessageEdittext;
    /**
     * Label showing the current character count of the message body, refreshed on every edit.
     */
    private TextView mSendMessageNum;


    /**
     * 填充添加收信人按钮的视图
     */
    private View mViewContainer;

    /**
     * Opens the presenter's tmail chooser when clicked.
     */
    private FrameLayout mAddTmailButton;

    /**
     * 下拉箭头的动画
     */
    private ImageView mSelectSenderTmailImageView;
    /**
     * Sender row; it gets its click listener only in updateCdtpToView, so it does nothing until
     * cards have loaded.
     */
    private LinearLayout mSenderItemLinearLayout;


    /**
     * 搜索结果列表控件
     */
    private RecyclerView mSearchResultRecelerview;
    /**
     * Parent of the result list; it is shown only while there are match results.
     */
    private LinearLayout mSearchResultRecelerviewWrapper;

    /**
     * 搜索结果列表adaptar
     */
    private ChatCreateSingleSearchResultAdapter mSearchResultAdaptar;

    /**
     * 接口回调获取显示信息
     */
    private ChatCreateNewChatContract.Presenter mPresenter;

    /**
     * 全选收信人的map列表
     */
    private Map<String, CreateChatReceiverBean> mReceiverMap = new LinkedHashMap<>();

    /**
     * 选择的收信人tmailid开始的一位
     */
    private int mInputStartIndex;

    /**
     * Cards received in resolve; they fill the card popup only once, when the popup is first
     * created.
     */
    private List<CdtpCard> mCardList;

    /**
     * 最开始输入的文案内容，如果字符减少，要进行删除
     */
    private String mInputStart;

    /**
     * 输入内容改变的时候监听事件，因为要进行回显，所以替换开始的时候需要移除Listener，在setText之后需要在添加
     */
    private TextWatcher mReceiverWatcher;

    /**
     * 接收onFocus之后的键盘弹出来事件
     */
    private InputMethodManager mInputManager;
    /**
     * Sender tmail taken from the "myTmail" argument, else the first tmail from TmailInitManager,
     * and later replaced by the chosen card's tmail; it must be non-empty for sending to be
     * enabled.
     */
    private String mMyTmail;

    private static final int REQUEST_CODE_ADD_CARD = 101;
    /**
     * Picks what onAnimationUpdate acts on; only this type rotates the arrow image, and the card
     * type and the default 0 do nothing.
     */
    private static final int TRIANGLE_TMAIL_TYPE = 1;
    private static final int TRIANGLE_TMAIL_CARD_TYPE = 2;
    private RotateHelper mRotateHelper;

    private boolean isExpand;
    /**
     * Set to TRIANGLE_TMAIL_TYPE when the sender row is clicked; 0 until then.
     */
    private int mTriangleType = 0;
    private TextView txtMyName;
    private TextView txtMyTmail;
    private ShapeImageView imgAvatar;
    /**
     * Created the first time showSelectCardList runs and reused after that; dismissed on back.
     */
    private ListCdtpCardCheckPopupWindow cdtpCardCheckPopupWindow;
    /**
     * Sender card passed to sendMessage; it is the first card at first and the user's pick later.
     */
    private CdtpCard currSelCdtp;
    /**
     * Optional receiver from the "talkerTmail" argument, added once the cards arrive.
     */
    private String mTalkerTmail;

    /**
     * Builds a back/title/right bar, reusing the given builder or making a new one, with the right
     * button first drawn in the disabled color. The listener below carries the send logic.
     */
    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navBuilder) {
        if (navBuilder == null) {
            navBuilder = new NavigationBuilder();
        }
        navBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE_RIGHT)
                .setTitle(getString(R.string.message_start_chat))
                .setRight(getString(R.string.create_new_chat_title_send))
                .setRightColorResName("navBar_titleDisableColor")
                .setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {

                        // Clicks are ignored while disabled and during fast repeats, checked by
                        // the bar's id; with no bar, only the disabled flag is checked.
                        if (!disableRight && (mNavigationBar == null || !NoticeFastClickUtils.isFastClick(mNavigationBar.getId()))) {
                            // Losing focus runs the receiver field's focus logic at once, so any
                            // half-typed tmail is in mReceiverMap before the map is read below.
                            mSelectReceiverTmailEdittext.clearFocus();//如果点击右侧，输入框失去焦点，去触发Focus上的逻辑，加入receiver列表

                            hideSoftInput();

                            // Nothing is sent if no receiver exists even after that flush.
                            if (mReceiverMap == null || mReceiverMap.isEmpty()) {
                                return;
                            }
                            // Collects receiver ids in map order, skipping entries with a null
                            // bean or an empty id.
                            List<String> tmails = new ArrayList<>();
                            for (Map.Entry<String, CreateChatReceiverBean> entry : mReceiverMap.entrySet()) {
                                CreateChatReceiverBean receiverBean = entry.getValue();
                                if (receiverBean != null && !TextUtils.isEmpty(receiverBean.getTmailId())) {
                                    tmails.add(receiverBean.getTmailId());
                                }
                            }
                            // The message body is sent as typed.
                            String messageString = mSendMessageEdittext.getText().toString();
                            // The presenter is null until the card list has loaded, so until then
                            // a click sends nothing.
                            if (mPresenter != null) {
                                mPresenter.sendMessage(currSelCdtp, messageString, tmails);//发送消息
                            }
                        }
                    }

                    @Override
                    public void onBackClick() {
                        // Closes the card popup if it was ever created, then leaves through the
                        // activity's back handling.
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
        // Initialises the base class's bar and keeps the builder; checkTitleBtnStatus returns
        // early until both exist.
        mNavigationBar.init(navBuilder);
        mNavBuilder = navBuilder;

        return mNavBuilder;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding lets resolve receive results of ChatCreateSingleAction; the matching unBind is
        // in onDestroy.
        ActionDispatcher.getInstance().bind(ChatCreateSingleAction.class, ChatCreateSingleViewState.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        ActionDispatcher.getInstance().unBind(ChatCreateSingleAction.class, this);
    }

    @Override
    public void initDataFromFront() {
        // Without arguments both mMyTmail and mTalkerTmail stay null; with no "myTmail" and no
        // stored tmails, mMyTmail also stays null and sending stays disabled.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (!TextUtils.isEmpty(bundle.getString("myTmail"))) {
                mMyTmail = bundle.getString("myTmail");
            } else {
                TmailInitManager tmailInitManager = new TmailInitManager();
                List<String> tmailList = tmailInitManager.getTemails();
                if (tmailList != null && !tmailList.isEmpty()) {//取默认第一个
                    mMyTmail = tmailList.get(0);
                }
            }

            if (!TextUtils.isEmpty(bundle.getString("talkerTmail"))) {
                mTalkerTmail = bundle.getString("talkerTmail");
            }
        }
    }

    @Override
    public View onCreateContentView() {
        // Inflated without a parent; the base class places it.
        mViewContainer = View.inflate(getActivity(), R.layout.activity_create_single_chat, null);
        mAddTmailButton = (FrameLayout) mViewContainer.findViewById(R.id.add_tmail_btn);
        IMThemeUtil.setDrawableBGWithThemeColor((ImageView) mViewContainer.findViewById(R.id.add_tmail_iv), "create_new_chat_add_tmail");

        mSelectReceiverTmailEdittext = (NoCursorChangedEdit) mViewContainer.findViewById(R.id.selected_tmail_edt);
        CursorColorUtils.setCursorColor(mSelectReceiverTmailEdittext, ThemeConfigUtil.getColor("com_cursorColor"));
        mSearchResultRecelerviewWrapper = (LinearLayout) mViewContainer.findViewById(R.id.search_result_recclerview_wrapper);
        mSearchResultRecelerview = (RecyclerView) mViewContainer.findViewById(R.id.search_result_recclerview);

        mSenderItemLinearLayout = (LinearLayout) mViewContainer.findViewById(R.id.selected_tamil_item_ll);
        mSelectSenderTmailImageView = (ImageView) mViewContainer.findViewById(R.id.select_tmail_triangle_btn);
        mSendMessageEdittext = (EditText) mViewContainer.findViewById(R.id.send_message_edt);
        CursorColorUtils.setCursorColor(mSendMessageEdittext, ThemeConfigUtil.getColor("com_cursorColor"));

        txtMyName = ((TextView) mViewContainer.findViewById(R.id.txt_my_name));
        txtMyTmail = ((TextView) mViewContainer.findViewById(R.id.txt_my_temail));
        imgAvatar = ((ShapeImageView) mViewContainer.findViewById(R.id.img_avatar));

        // Both labels show mMyTmail until updateCdtpToView replaces them with the first card's
        // name and tmail.
        txtMyName.setText(mMyTmail);
        txtMyTmail.setText(mMyTmail);

        mSendMessageNum= (TextView) mViewContainer.findViewById(R.id.tv_message_num);

        IMSkinUtils.setTextColor((TextView) mViewContainer.findViewById(R.id.txt_label_sender), "text_main_color2");
        IMSkinUtils.setTextColor((TextView) mViewContainer.findViewById(R.id.selected_receiver_item_tv), "text_main_color2");
        IMSkinUtils.setEditTextColor(mSelectReceiverTmailEdittext, "text_main_color", "text_placeholder_color");
        IMSkinUtils.setEditTextColor(mSendMessageEdittext, "text_main_color", "text_placeholder_color");
        IMSkinUtils.setTextColor(txtMyName, "text_subtitle_color");
        IMSkinUtils.setTextColor(txtMyTmail, "text_main_color2");

        IMSkinUtils.setViewBgColor(mViewContainer.findViewById(R.id.line1), "separator_color");
        IMSkinUtils.setViewBgColor(mViewContainer.findViewById(R.id.line2), "separator_color");

        // Order matters: initListener creates the adapter that later calls use, initData starts
        // the card load, and the button check then finds an empty map and draws the button
        // disabled.
        initListener();
        initData();
        checkTitleBtnStatus();

        // A true default means a fresh install shows the dialog, 300 ms after the view is built.
        boolean isShowTipDialog = SPUtils.getInstance().getBoolean(KEY_IS_SHOW_TIP_DIALOG, true);
        // 显示对话框
        if (isShowTipDialog) {
            mViewContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipDialog();
                }
            }, 300);
        }

        return mViewContainer;
    }

    /**
     * Shows the first-visit tip and then stores false, so later visits skip it.
     */
    private void showTipDialog() {
        FirstEnterTipDialog.Buidler buidler = new FirstEnterTipDialog.Buidler();
        buidler.setResContent(R.string.tip_new_tmail_content)
                .setResImage(R.drawable.tip_new_tmail_top_image)
                .setResTitle(R.string.tip_new_tmail_title);
        FirstEnterTipDialog firstEnterTipDialog = buidler.build(getContext());
        firstEnterTipDialog.show();

        SPUtils.getInstance().put(KEY_IS_SHOW_TIP_DIALOG, false);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        mAddTmailButton.setOnClickListener(this);

        // The watcher is kept in a field so the focus listener can detach it while writing summary
        // text and attach it again on focus.
        mSelectReceiverTmailEdittext.addTextChangedListener(mReceiverWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each edit, used in afterTextChanged to work out what
                // was deleted.
                if (s != null) {
                    mInputStart = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field resets everything: results hidden, query start back to 0 and
                // all receivers removed.
                if (TextUtils.isEmpty(s)) {
                    showMatchTmail(null, false);
                    mInputStartIndex = 0;
                    mReceiverMap.clear();
                }
                checkTitleBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    mInputStartIndex = 0;
                } else {

                    // Detects a deleted receiver by removing the new text from the old one.
                    // Because each span's underlying text is the tmail id, deleting the token
                    // "b@y" from "a@xb@y" leaves "a@x", the remainder is "b@y", and that key is
                    // removed from the map.
                    if (!TextUtils.isEmpty(mInputStart) && s.length() < mInputStart.length()) {
                        String change = mInputStart.replace(s, "");
                        if (!TextUtils.isEmpty(change) && mReceiverMap != null && mReceiverMap.containsKey(change)) {
                            mReceiverMap.remove(change);
                        }

                    }

                    // If the text shrank back into the token area, the query start is pulled back
                    // to the end; otherwise the text after it is the query. With tokens of length
                    // 7 and "bo" typed, s has length 9, and matchTmail gets "bo" with spaces
                    // stripped.
                    if (mInputStartIndex >= s.length()) {

                        mInputStartIndex = s.length();
                    } else {

                        String after = s.toString();
                        String change = after.substring(mInputStartIndex, s.length());
                        if (mPresenter != null && !TextUtils.isEmpty(change)) {
                            mPresenter.matchTmail(change.replace(" ", ""));//去掉空格
                        }
                    }
                }

            }
        });

        mSelectReceiverTmailEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the text between the query start and the cursor becomes a
                // receiver, with spaces removed, and is shown with its nickname if it has one.
                if (!hasFocus) {
                    int end = mSelectReceiverTmailEdittext.getSelectionEnd();
                    String input = mSelectReceiverTmailEdittext.getText().toString();
                    if (!TextUtils.isEmpty(input) && end > mInputStartIndex) {
                        CreateChatReceiverBean receiverBean = new CreateChatReceiverBean();
                        receiverBean.setTmailId(input.substring(mInputStartIndex, end).replace(" ", ""));
                        ChatCreateSingleFragment.this.dealReceiverBean(receiverBean, true);
                    }

                    // Detached so that writing the summary text below does not run the deletion or
                    // clear-all logic.
                    mSelectReceiverTmailEdittext.removeTextChangedListener(mReceiverWatcher);
                    // A field wider than one line collapses to a one-line summary: up to three
                    // nicknames or ids followed by the total count. Five receivers A to E give
                    // "A,B,C等5人".
                    if (mSelectReceiverTmailEdittext.getLineCount() > 1) {
                        mSelectReceiverTmailEdittext.setMaxLines(1);
                        mSelectReceiverTmailEdittext.setEllipsize(TextUtils.TruncateAt.MIDDLE); // 使用省略号

                        StringBuilder content = new StringBuilder();

                        if (mReceiverMap == null || mReceiverMap.isEmpty()) {
                            // With no receivers the method returns here, after max lines has
                            // already been set to 1.
                            return;
                        }
                        int i = 0;
                        for (CreateChatReceiverBean bean : mReceiverMap.values()) {
                            if (bean == null || TextUtils.isEmpty(bean.getTmailId())) {
                                continue;
                            }
                            i++;
                            if (i > 3) { // 只显示前三个昵称
                                break;
                            }
                            content.append(TextUtils.isEmpty(bean.getNickName())? bean.getTmailId() : bean.getNickName()).append(",");
                        }
                        if (!TextUtils.isEmpty(content)) {
                            // Drops the trailing comma before the count suffix.
                            content.deleteCharAt(content.length() - 1);
                            content.append("等").append(mReceiverMap.size()).append("人");
                            mSelectReceiverTmailEdittext.setText(content.toString());
                        }
                    } else {
                        mSelectReceiverTmailEdittext.setMaxLines(Integer.MAX_VALUE);
                    }
                } else {
                    // Regaining focus restores full height, reattaches the watcher and rebuilds
                    // the token text with nicknames, replacing any summary.
                    mSelectReceiverTmailEdittext.setMaxLines(Integer.MAX_VALUE);
                    mSelectReceiverTmailEdittext.addTextChangedListener(mReceiverWatcher);
                    setReceiverText(true);
                }
            }
        });
        // Next on the keyboard commits the typed text as a receiver, as losing focus does, but the
        // field keeps focus; delete has no extra handling.
        mSelectReceiverTmailEdittext.setKeyDownListener(new NoCursorChangedEdit.KeyDownListener() {
            @Override
            public void onKeyDel() {

            }

            @Override
            public void onKeyNext() {
                int end = mSelectReceiverTmailEdittext.getSelectionEnd();
                String input = mSelectReceiverTmailEdittext.getText().toString();
                if (!TextUtils.isEmpty(input) && end > mInputStartIndex) {
                    CreateChatReceiverBean receiverBean = new CreateChatReceiverBean();
                    receiverBean.setTmailId(input.substring(mInputStartIndex, end).replace(" ", ""));
                    ChatCreateSingleFragment.this.dealReceiverBean(receiverBean, true);
                }

            }
        });

        // Any focus change on the message field, gained or lost, clears and hides the receiver
        // results.
        mSendMessageEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mSearchResultAdaptar.clearList();
                mSearchResultRecelerviewWrapper.setVisibility(View.GONE);
            }
        });

        mSendMessageEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Refreshed on each change with the body's current length.
                mSendMessageNum.setText(   String.format(ChatCreateSingleFragment.this.getString(R.string.create_new_chat_input_num),charSequence.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Tapping a result adds it as a receiver with the nickname setting the adapter reports.
        mSearchResultAdaptar = new ChatCreateSingleSearchResultAdapter(getActivity(), false);
        mSearchResultRecelerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSearchResultRecelerview.setAdapter(mSearchResultAdaptar);
        mSearchResultAdaptar.setOnSearchItemClickListener(new ChatCreateSingleSearchResultAdapter.OnSearchItemClickListener() {
            @Override
            public void onClick(CreateChatReceiverBean itemBean, boolean isShowNickname) {
                dealReceiverBean(itemBean, isShowNickname);
            }
        });
    }

    /**
     * 分发接收到的收信人信息，整理显示
     * @param itemBean
     */
    private void dealReceiverBean(CreateChatReceiverBean itemBean, boolean isShowNickname) {
        // Beans without a tmail id are dropped. Putting an existing id replaces its bean but keeps
        // its position, since LinkedHashMap keeps insertion order on re-insert.
        if (itemBean != null && !TextUtils.isEmpty(itemBean.getTmailId())) {//如果tmail 存在，搜索结果正常
            mReceiverMap.put(itemBean.getTmailId(), itemBean);
            setReceiverText(isShowNickname);
        }

    }

    /**
     * 分发接收到的收信人信息，整理显示
     * @param list
     */
    private void dealReceiverBean(List<CreateChatReceiverBean> list, boolean isShowNickname) {
        // Adds every valid bean and redraws once; a null or empty list changes nothing and skips
        // the redraw.
        if (list != null && !list.isEmpty()) {
            for (CreateChatReceiverBean itemBean : list) {
                if (itemBean != null && !TextUtils.isEmpty(itemBean.getTmailId())) {//如果tmail 存在，搜索结果正常
                    mReceiverMap.put(itemBean.getTmailId(), itemBean);
                }
            }
            setReceiverText(isShowNickname);
        }
    }

    /**
     * 设置收信人
     */
    private void setReceiverText(boolean isShowNickname) {
        // Rebuilds the whole field from the map. With an empty map the field is left untouched.
        if (mReceiverMap != null && !mReceiverMap.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            float textSize = mSelectReceiverTmailEdittext.getTextSize();
            for (Map.Entry<String, CreateChatReceiverBean> entry : mReceiverMap.entrySet()) {
                CreateChatReceiverBean itemBean = entry.getValue();
                if (itemBean == null ||  TextUtils.isEmpty(itemBean.getTmailId())) {
                    continue;
                }
                String title;
                // The visible title is the nickname only when asked for and present; otherwise it
                // is the tmail id.
                if (isShowNickname && !TextUtils.isEmpty(itemBean.getNickName())) {
                    title = itemBean.getNickName();
                } else {
                    title = itemBean.getTmailId();
                }

                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // Receivers the presenter reports as matched use the theme's text_main_color2;
                // others use the c14 resource color.
                int textColor = mPresenter != null && mPresenter.isMatchReceiver(itemBean.getTmailId())?ThemeConfigUtil.getColor("text_main_color2"):ChatCreateSingleFragment.this.getResources().getColor(R.color.c14);
                // The span covers the tmail id text but draws the title, so the field's raw text
                // is the ids joined together, which the deletion check relies on.
                SpannableString spannableString = new SpannableString(itemBean.getTmailId());
                ReplaceTextSpan span = new ReplaceTextSpan(ThemeConfigUtil.getColor("mail_normalColor"), textColor, title, textSize, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
            if (!TextUtils.isEmpty(builder)) {
                mSelectReceiverTmailEdittext.setText(builder);
                // Placing the cursor at the end and recording it marks where typed query text
                // begins, after all tokens.
                mSelectReceiverTmailEdittext.setSelection(mSelectReceiverTmailEdittext.length());//光标定位再尾部
                mInputStartIndex = mSelectReceiverTmailEdittext.getSelectionEnd();//记录输入的0位置开始的
            }
            // Any committed receiver closes the result list and re-evaluates the send button.
            mSearchResultAdaptar.clearList();
            mSearchResultRecelerviewWrapper.setVisibility(View.GONE);
            checkTitleBtnStatus();
        }

    }
    /**
     * Sets the text, applies a color resource and moves the cursor to the end; empty content is
     * ignored.
     */
    private void setRoundBackgroundText(EditText editText, String content, int color) {
        if (!TextUtils.isEmpty(content)) {

            editText.setText(content);
            editText.setTextColor(ChatCreateSingleFragment.this.getResources().getColor(color));
            editText.setSelection(content.length());
        }
    }

    /**
     * Returns when detached, because getContext returns the activity. The dispatched init action
     * answers through resolve. hideSoftInput does nothing until the input manager is fetched here.
     */
    private void initData() {
        if (getContext() == null) {
            return;
        }
        ActionDispatcher.getInstance().dispatch(ChatCreateSingleAction.makeInitDataAction());

        mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }



    /**
     * Converts chosen TmailDetail entries into receivers with nicknames, skipping nulls; an empty
     * or null list adds nothing.
     */
    @Override
    public void setSelectedTmailContent(List<TmailDetail> tmailList) {
        List<CreateChatReceiverBean> list = new ArrayList<>();
        if (tmailList != null && tmailList.size() > 0) {
            for (TmailDetail tmailDetail : tmailList) {
                if (tmailDetail != null) {
                    CreateChatReceiverBean receiverBean = new CreateChatReceiverBean();
                    receiverBean.setTmailId(tmailDetail.getTmail());
                    receiverBean.setNickName(tmailDetail.getNickname());
                    list.add(receiverBean);
                }
            }
        }
        dealReceiverBean(list, true);
    }

    @Override
    public void illegalTmailRemind() {
        String tmail = mSelectReceiverTmailEdittext.getText().toString().trim();
        if (TextUtils.isEmpty(tmail)) {
            return;
        }

    }

    /**
     * An empty or null list hides and clears the results; otherwise the adapter's list is replaced
     * and shown.
     */
    @Override
    public void showMatchTmail(List<CreateChatReceiverBean> receiverBeanList, boolean isShowNickname) {
        if (receiverBeanList == null || receiverBeanList.size() == 0) {
            mSearchResultRecelerviewWrapper.setVisibility(View.GONE);
            mSearchResultAdaptar.clearList();
        } else {
            mSearchResultRecelerviewWrapper.setVisibility(View.VISIBLE);
            mSearchResultAdaptar.replaceList(receiverBeanList, isShowNickname);
        }
    }

    /**
     * A successful send leaves the screen.
     */
    @Override
    public void handleSendSuccess() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showSendMsgLoadingDialog(boolean isCancel) {
        showLoadingDialog(isCancel);
    }

    @Override
    public void cancelSendMsgLoadingDialog() {
        dismissLoadingDialog();
    }

    /**
     * 检查右侧按钮是否可以点击
     */
    private void checkTitleBtnStatus() {
        if (mNavBuilder == null || mNavigationBar == null) {
            return;
        }

        disableRight = (mReceiverMap == null || mReceiverMap.isEmpty() || TextUtils.isEmpty(mMyTmail));
        if (disableRight) {
            mNavigationBar.refreshRightColorName("navBar_titleDisableColor");
        } else {
            mNavigationBar.refreshRightColorName("navBar_rightTitleColor");
        }
    }

    @Override
    public void setPresenter(ChatCreateNewChatContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Returns the host activity, so it is null when the fragment is detached.
     */
    @Override
    public Context getContext() {
        return this.getActivity();
    }

    /**
     * Expects a Float animated value; only the tmail type rotates the arrow.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (mTriangleType) {
            case TRIANGLE_TMAIL_TYPE:
                mSelectSenderTmailImageView.setRotation((Float) animation.getAnimatedValue());
                break;
            case TRIANGLE_TMAIL_CARD_TYPE:
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard and closes the card popup before the base back handling runs.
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
     * All clicks are ignored until the presenter exists. The add button opens the chooser and
     * hides the keyboard; the sender row opens the card popup.
     */
    @Override
    public void onClick(View view) {
        if (mPresenter != null) {
            if (view == mAddTmailButton) {
                mPresenter.clickToChooseTmail();
                hideSoftInput();
            } else if (view == mSenderItemLinearLayout) {
                mTriangleType = TRIANGLE_TMAIL_TYPE;
                showSelectCardList();
            }
        }
    }



    /**
     * The popup is filled with mCardList only when it is first created.
     */
    private void showSelectCardList() {

        if (cdtpCardCheckPopupWindow == null) {
            cdtpCardCheckPopupWindow = ListCdtpCardCheckPopupWindow.getInstance(getActivity());
            cdtpCardCheckPopupWindow.addAllData(mCardList);
            cdtpCardCheckPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

        }

        cdtpCardCheckPopupWindow.showHidePopupWindow(mSenderItemLinearLayout, "", new ListCdtpCardCheckPopupWindow.ItemClickListener() {
            @Override
            public void onItemClick(final CdtpCard select) {
                // 跳过列表中“新建名片”的入口项
                if (!TextUtils.equals(select.getTemail(), "create_cdtp_card")) {
                    txtMyName.setText(select.getName());
                    txtMyTmail.setText(select.getTemail());

                    updateAvatarImage(select);

                    currSelCdtp = select;
                    mMyTmail = currSelCdtp.getTemail();

                    mPresenter.setMyTmail(mMyTmail);

                    cdtpCardCheckPopupWindow.setShowing(false);

                    updateSendContent(select.getTemail(),select.getName());
                }
            }
        });
    }

    /**
     * No-op before initData has fetched the input manager or before the view exists.
     */
    private void hideSoftInput() {
        if (mInputManager != null && mViewContainer != null) {
            mInputManager.hideSoftInputFromWindow(mViewContainer.getWindowToken(), 0);
        }
    }

    /**
     * Only the init action is handled; its bundle value is cast to a card list without a check.
     */
    @Override
    public void resolve(String action, LightBundle bundle) {
        switch (action) {
            case "init_data_chat_create_single":
                if (bundle != null) {
                    mCardList = (List<CdtpCard>) bundle.getValue("key_cdtp_cards");
                    updateCdtpToView(mCardList);

                }
                break;
            default:

                break;
        }
    }

    @Override
    public void reject(String actionName, int errorCode, String errorMsg) {

    }

    /**
     * A null or empty list does nothing, so no presenter is created and the sender row stays
     * unclickable.
     */
    private void updateCdtpToView(List<CdtpCard> cdtpCards) {

        if (cdtpCards != null && cdtpCards.size() > 0) {
            CdtpCard cdtpCard = cdtpCards.get(0);

            currSelCdtp = cdtpCard;

            MessageModel.getInstance().showAvatar(cdtpCard.getAvatar(), 4, cdtpCard.getTemail(), imgAvatar);


            txtMyName.setText(cdtpCard.getName());
            txtMyTmail.setText(cdtpCard.getTemail());

            updateAvatarImage(cdtpCard);
            mSenderItemLinearLayout.setOnClickListener(this);
            // The presenter is created with the first card's tmail and replaces any presenter set
            // earlier through setPresenter.
            mPresenter = new ChatCreateNewChatPresenter(currSelCdtp.getTemail(), this);

            // The pre-set talker is added with its id shown, not a nickname, and the field's query
            // start moves past it.
            if (!TextUtils.isEmpty(mTalkerTmail)) {
                CreateChatReceiverBean receiverBean = new CreateChatReceiverBean();
                receiverBean.setTmailId(mTalkerTmail);
                ChatCreateSingleFragment.this.dealReceiverBean(receiverBean, false);
            }
            updateSendContent(cdtpCard.getTemail(),cdtpCard.getName());

        }
    }

    /**
     * Both values must be non-empty. Only the second one fills the template, and callers pass the
     * card's tmail first and its name second, so the card name goes into the body.
     */
    private void updateSendContent(String name, String mailName){
        if (TextUtils.isEmpty(name)||TextUtils.isEmpty(mailName)) {
            return;
        }
         String result = String.format(getString(R.string.new_contact_message_temail_template),mailName);
        mSendMessageEdittext.setText(TextUtils.isEmpty(result) ? "" : result);
    }

    /**
     * Loads the card's avatar into the sender image view, passing the card's tmail along with the
     * avatar.
     */
    private void updateAvatarImage(CdtpCard cdtpCard) {
        MessageModel.getInstance().showAvatar(cdtpCard.getAvatar(), 4, cdtpCard.getTemail(), imgAvatar);
    }
}
