package com.calsatec.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatec.chat.contract.ChatBaseContract;
import com.calsatec.chat.customviews.ChatRecyclerView;
import com.calsatec.chat.interfaces.ChatRecyclerScrollListener;
import com.calsatec.chat.utils.ChatMessageHelper;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;
import com.email.t.message.R;
import com.syvero.panel.widgets.MessageHelperView;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天页（{@link ChatFragment}）中消息区的基类：单聊、群聊、回复、话题栏、群通知各是它的子类。
 * 它放在 ChatFragment 的 fragment_content 中，自己的标题栏隐藏，标题、输入栏都用 ChatFragment 的。
 * 内容为聊天背景、置顶消息条、断网提示和消息列表（{@link ChatMessageHelper}），上面盖着单聊的对方操作面板。
 * 子类在 {@link #initChatInfo()} 中先 {@link #setPresenter} 再调 super：这里把 presenter 交给 ChatFragment，
 * 设置会话、标题栏和输入栏，再载入最新一页消息；列表滑到顶时载入更早的一页。
 */
public abstract class ChatBaseFragment extends BaseTitleFragment implements ChatBaseContract.View {

    protected ChatFragment mChatFragment;
    protected ChatPersonOperationView operationView;
    protected ChatMessageHelper mChatMessageHelper;
    protected ChatRecyclerView mMessageListView;

    private ChatBaseContract.Presenter mPresenter;
    private ImageView mBackgroundView;
    private TextView mStickView;
    private TextView mOfflineView;
    private CTNMessage mStickMsg;
    private int mNewMessageCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof ChatFragment) {
            mChatFragment = (ChatFragment) parent;
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        return builder;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 标题栏用外层 ChatFragment 的
        setHeaderVisibility(View.GONE);
        return view;
    }

    @Override
    public View onCreateContentView() {
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        FrameLayout root = new FrameLayout(context);
        mBackgroundView = new ImageView(context);
        mBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackgroundView.setVisibility(View.GONE);
        root.addView(mBackgroundView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout list = new LinearLayout(context);
        list.setId(R.id.ll_list_chat);
        list.setOrientation(LinearLayout.VERTICAL);
        mOfflineView = bar(context, "网络不可用，请检查网络设置");
        list.addView(mOfflineView);
        mStickView = bar(context, null);
        list.addView(mStickView);
        mMessageListView = new ChatRecyclerView(context);
        list.addView(mMessageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        operationView = new ChatPersonOperationView(context);
        root.addView(operationView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initView(root);
        return root;
    }

    private TextView bar(Context context, String text) {
        TextView view = new TextView(context);
        int pad = ScreenUtil.dp2px(10f);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
        view.setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor_dark"));
        view.setSingleLine(true);
        view.setText(text);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * 建好内容之后：消息列表与翻页
     */
    protected void initView(View contentView) {
        mChatMessageHelper = new ChatMessageHelper(getActivity(), mPresenter, mMessageListView);
        mMessageListView.setScrollListener(new ChatRecyclerScrollListener(
                (LinearLayoutManager) mMessageListView.getLayoutManager()) {
            @Override
            protected void onLoadPullDown(int offset) {
                if (mPresenter != null) {
                    mPresenter.getPullDownChatMessages(mChatMessageHelper.getFirstMsgId(), offset);
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initChatInfo();
    }

    /**
     * 子类先 setPresenter 再调它
     */
    protected void initChatInfo() {
        if (mChatFragment == null || mPresenter == null) {
            return;
        }
        String myTmail = mChatFragment.getMyTmail();
        String talkerTmail = mChatFragment.getTalkerTmail();
        int chatType = mChatFragment.getChatType();
        mChatFragment.setInnerPresenter(mPresenter.getInnerChatPresenter());
        mPresenter.setChatInfo(myTmail, talkerTmail, chatType);
        initCommonView(chatType, myTmail, talkerTmail);
        int inputType = getInputType();
        mChatFragment.initHelperView(inputType, buildHelperCustomView(inputType, myTmail, talkerTmail));
        mPresenter.initChatMessages(null);
    }

    /**
     * 输入栏类型（MessageHelperView.CONTTROL_*）
     */
    protected int getInputType() {
        return MessageHelperView.CONTTROL_COMMON_TYPE;
    }

    /**
     * 输入栏上方的辅助条；没有时为 null
     */
    protected View buildHelperCustomView(int inputType, String myTemail, String talkerTemail) {
        return null;
    }

    @Override
    public void setPresenter(ChatBaseContract.Presenter presenter) {
        mPresenter = presenter;
        if (mChatMessageHelper != null) {
            mChatMessageHelper.setChatPresenter(presenter);
        }
    }

    ChatBaseContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.registerSensor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.unRegisterSensor();
            mPresenter.setOnPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        super.onDestroy();
    }

    public void setInputBarVisible(boolean visible) {
        if (mChatFragment != null) {
            mChatFragment.setInputBarVisible(visible);
        }
    }

    // ---------------------------------------------------------------- ChatBaseContract.View

    @Override
    public void showDialog(boolean show) {
        if (show) {
            showLoadingDialog(true);
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void cancelDialog() {
        dismissLoadingDialog();
    }

    @Override
    public void cancelVoicePlay() {
        mChatMessageHelper.setPlayingMsgId(null);
    }

    @Override
    public void stopVoicePlay() {
        mChatMessageHelper.setPlayingMsgId(null);
    }

    @Override
    public void showOperateMessageDialog() {
        // 弹出消息操作前收起键盘与输入面板
        if (mChatFragment != null) {
            mChatFragment.hideKeyBoard();
            mChatFragment.hidePanel();
        }
    }

    @Override
    public void getVoiceMessageMsgId(String msgId) {
        mChatMessageHelper.setPlayingMsgId(msgId);
    }

    @Override
    public Map<String, View> getListVisibleItemView() {
        return mChatMessageHelper.getVisibleItemViews();
    }

    @Override
    public boolean hasPanelPermission(String... permission) {
        return mChatFragment != null && mChatFragment.hasPanelPermission(permission);
    }

    @Override
    public void setRequestType(int requestType) {
        if (mChatFragment != null) {
            mChatFragment.setRequestType(requestType);
        }
    }

    @Override
    public void setListViewMode(boolean isList) {
        mChatMessageHelper.updateListView();
    }

    @Override
    public void initCommonView(int chatType, String myTemail, String talkerTemail) {
        if (operationView != null) {
            operationView.setVisibility(View.GONE);
        }
        mMessageListView.setIsChooseStatus(false);
    }

    /**
     * 标题栏的头像与标题；标题为空时用对方地址
     */
    @Override
    public void setChatViewHeader(String myTmail, String talkerTmail, String title, String avatarId) {
        NavigationBar bar = mChatFragment == null ? null : mChatFragment.getNavigationBar();
        if (bar != null && bar.getShapeImageView() != null && !TextUtils.isEmpty(avatarId)) {
            MessageModel.getInstance().showAvatar(avatarId, 4, talkerTmail, bar.getShapeImageView());
        }
        setChatViewHeadTitle(TextUtils.isEmpty(title) ? talkerTmail : title);
    }

    @Override
    public void setChatViewHeadTitle(String title) {
        if (mChatFragment == null) {
            return;
        }
        NavigationBuilder builder = mChatFragment.getNavigationBuilder();
        if (builder != null) {
            builder.setTitle(title);
            mChatFragment.updateNavigation(builder);
        } else if (mChatFragment.getNavigationBar() != null) {
            mChatFragment.getNavigationBar().refreshTitle(title);
        }
    }

    @Override
    public void hideControl() {
        if (mChatFragment != null) {
            mChatFragment.hideInputControl();
        }
    }

    @Override
    public void setControlBarMark(String mark) {
        if (mChatFragment != null) {
            mChatFragment.setControlBarMark(mark);
        }
    }

    @Override
    public void setControlBarText(String text) {
        if (mChatFragment != null) {
            mChatFragment.setControlBarText(text);
        }
    }

    /**
     * 收到一条消息：在列表最后时随之滚到底，否则计为新消息
     */
    @Override
    public void receiveChatMessage(CTNMessage message) {
        boolean atBottom = mChatMessageHelper.getLastVisiblePosition() >= mChatMessageHelper.getMessages().size() - 1;
        mChatMessageHelper.addMessage(message);
        if (atBottom) {
            mChatMessageHelper.scrollToBottom();
        } else {
            mNewMessageCount++;
        }
    }

    @Override
    public void showMessages(List<CTNMessage> messages) {
        mNewMessageCount = 0;
        mChatMessageHelper.initMessages(messages);
    }

    @Override
    public void addChatMessages(List<CTNMessage> messages) {
        mChatMessageHelper.addMessages(messages);
        mChatMessageHelper.scrollToBottom();
    }

    @Override
    public void addChatMessages(int frontPosition, List<CTNMessage> messages) {
        mChatMessageHelper.addMessages(frontPosition, messages);
    }

    @Override
    public List<CTNMessage> getShownMessages() {
        return mChatMessageHelper.getMessages();
    }

    @Override
    public void addChatMessage(CTNMessage message) {
        mChatMessageHelper.addMessage(message);
        mChatMessageHelper.scrollToBottom();
    }

    @Override
    public void clearChatMessages() {
        mChatMessageHelper.clearMessages();
    }

    @Override
    public void updateChatMessage(CTNMessage message) {
        mChatMessageHelper.updateMessage(message);
    }

    @Override
    public void deleteChatMessage(String msgId) {
        mChatMessageHelper.deleteMessage(msgId);
    }

    @Override
    public void deleteChatMessage(CTNMessage message) {
        if (message != null) {
            mChatMessageHelper.deleteMessage(message.getMsgId());
        }
    }

    @Override
    public void dismissKeyBoard() {
        if (mChatFragment != null) {
            mChatFragment.hideKeyBoard();
        }
    }

    @Override
    public void updateView() {
        mChatMessageHelper.updateListView();
    }

    @Override
    public void showNewMessageCount() {
        if (mNewMessageCount > 0) {
            ToastUtil.showTextViewPrompt("有" + mNewMessageCount + "条新消息");
        }
    }

    @Override
    public void listViewToBottom() {
        mNewMessageCount = 0;
        mChatMessageHelper.scrollToBottom();
    }

    /**
     * 去掉录音时先放入列表的空语音（我发的、还没有文件的语音）
     */
    @Override
    public void deleteEmptyVoice() {
        List<CTNMessage> empty = new ArrayList<>();
        for (CTNMessage message : mChatMessageHelper.getMessages()) {
            if (message.isMyMsg() > 0 && message.getMsgBody() instanceof CommonBody.VoiceBody
                    && TextUtils.isEmpty(((CommonBody.VoiceBody) message.getMsgBody()).getLocalPath())) {
                empty.add(message);
            }
        }
        mChatMessageHelper.removeMessages(empty);
    }

    @Override
    public int getCurrentLastPosition() {
        return mChatMessageHelper.getLastVisiblePosition();
    }

    @Override
    public void changeChatMessageStatus(String msgId, String chatId, int messageState) {
        mChatMessageHelper.changeSendStatus(msgId, messageState);
    }

    @Override
    public void scrollUnReadMessages(List<CTNMessage> notReadMessages) {
        if (notReadMessages != null && !notReadMessages.isEmpty()) {
            mChatMessageHelper.addMessages(notReadMessages);
            mChatMessageHelper.scrollToMessage(notReadMessages.get(0).getMsgId());
        }
    }

    @Override
    public void showPullDownMessages(List<CTNMessage> messages, int endSequence) {
        mChatMessageHelper.pullDownMessages(messages, messages == null ? 0 : messages.size());
    }

    @Override
    public void showPullUpMessages(List<CTNMessage> messages, int endSequence) {
        mChatMessageHelper.addMessages(messages);
    }

    @Override
    public void removeMessages(List<CTNMessage> messages) {
        mChatMessageHelper.removeMessages(messages);
    }

    @Override
    public void showLocationMessages(List<CTNMessage> msgs, String locationMsgId) {
        mChatMessageHelper.initMessages(msgs);
        mChatMessageHelper.scrollToMessage(locationMsgId);
    }

    @Override
    public String getLocationMsgId() {
        return mChatFragment == null ? null : mChatFragment.getLocationMsgId();
    }

    /**
     * 聊天背景（本地图片路径）；空时不显示背景
     */
    @Override
    public void setChatBackground(String filePath) {
        if (mBackgroundView == null) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            mBackgroundView.setVisibility(View.GONE);
            return;
        }
        mBackgroundView.setVisibility(View.VISIBLE);
        ToonDisplayImageConfig config = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ToonImageScaleType.EXACTLY)
                .build();
        ToonImageLoader.getInstance().displayImage("file://" + filePath, mBackgroundView, config);
    }

    @Override
    public void updateStickMsgView(CTNMessage message, boolean show) {
        mStickMsg = show ? message : null;
        if (mStickView == null) {
            return;
        }
        if (mStickMsg == null) {
            mStickView.setVisibility(View.GONE);
        } else {
            mStickView.setText("置顶：" + abstractOf(mStickMsg));
            mStickView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setInputBarSecretSend(boolean isSecret) {
        if (mChatFragment != null) {
            mChatFragment.setInputBarSecretSend(isSecret);
        }
    }

    /**
     * 0 为在线，其他为断网（显示提示条）
     */
    @Override
    public void setOfflineView(int offlineState) {
        if (mOfflineView != null) {
            mOfflineView.setVisibility(offlineState == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setIsShowControlBar(boolean show) {
        setInputBarVisible(show);
    }

    @Override
    public ChatFragment getChatFragment() {
        return mChatFragment;
    }

    @Override
    public CTNMessage getStickMsg() {
        return mStickMsg;
    }

    private static String abstractOf(CTNMessage message) {
        if (message.getMsgBody() instanceof CommonBody.TextBody) {
            return ((CommonBody.TextBody) message.getMsgBody()).getText();
        }
        String text = ChatDBManager.getAbstractText(message);
        return text == null ? "" : text;
    }
}
