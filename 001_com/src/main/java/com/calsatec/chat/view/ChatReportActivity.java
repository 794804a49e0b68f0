/*
 * Shows a chat's message history in selection mode so that messages can be picked for a report.
 * Intent extras supply the user's address, the peer's address and the chat type. Creating the
 * content view builds the list, a message helper and the presenter, then asks the presenter for
 * the header and the background. The first page loads in initDataForActivity, and pulling down
 * fetches older messages anchored at the first shown message. The presenter reports back through
 * the View callbacks, which render messages, toasts, the background and the list's empty state.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.email.t.message.R;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.contract.ChatReportContract;
import com.calsatec.chat.customviews.ChatRecyclerView;
import com.calsatec.chat.interfaces.ChatRecyclerScrollListener;
import com.calsatec.chat.presenter.ChatReportPresenter;
import com.calsatec.chat.utils.ChatMessageHelper;
import com.calsatec.common.BaseTitleActivity;
import com.calsatec.sdk.message.CTNMessage;

import java.util.List;

/**
 * 举报聊天记录
 */

public class ChatReportActivity extends BaseTitleActivity implements ChatReportContract.View {
    public static final String REPORT_BEAN = "reportBean";
    private ChatRecyclerView mMessageListView;
    public ChatMessageHelper mChatMessageHelper;
    private String mMyTmail;
    private String mTalkerTmail;
    private int mChatType;
    private ChatReportContract.Presenter mPresenter;
    private ImageView mChatBackground;
    /**
     * Built once in onCreateContentView and reused for every background image load.
     */
    private ToonDisplayImageConfig option;


    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        return navigationBuilder;
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        if (getIntent() != null) {
            mMyTmail = getIntent().getStringExtra("myTmail");
            mTalkerTmail = getIntent().getStringExtra("talkerTmail");
            // A missing chatType extra becomes 0, and missing address extras stay null. The
            // presenter calls in onCreateContentView use these fields, so they rely on this method
            // having run first.
            mChatType = getIntent().getIntExtra("chatType", 0);
        }
    }

    @Override
    public View onCreateContentView() {
        // RGB_565 stores 2 bytes per pixel instead of 4. A 1080x1920 background therefore takes
        // about 4.1 MB instead of about 8.3 MB, at the cost of the alpha channel.
        option = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true)                        //内存缓存打开
                .cacheOnDisk(true)                          //磁盘缓存打开
                .showImageOnLoading(R.color.c5)             // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.color.c5)           // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.color.c5)                // 设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)        // 设置最图片的解码类型
                .imageScaleType(ToonImageScaleType.NONE)   // 设置图片以如何的编码方式显示
                .considerExifParams(true)                   //设置是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();

        View contentView = View.inflate(this, R.layout.activity_chat_report, null);
        mMessageListView = (ChatRecyclerView) contentView.findViewById(R.id.chat_list_report);
        // Selection mode lets the user tick individual rows for the report.
        mMessageListView.setIsChooseStatus(true);
        mChatBackground = (ImageView) contentView.findViewById(R.id.img_chat_background);
        mChatMessageHelper = new ChatMessageHelper(this, null, mMessageListView);
        mPresenter = new ChatReportPresenter(this);
        // The helper is bound to the presenter so that choices made in the list reach it.
        mChatMessageHelper.setReportPresenter(mPresenter);
        mPresenter.initHeader(mTalkerTmail, mChatType);
        mPresenter.getChatBackground(mMyTmail, mTalkerTmail, mChatType);
        return contentView;
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        // The cast assumes the list's layout manager is a LinearLayoutManager. Any other manager
        // would throw ClassCastException here.
        mMessageListView.setScrollListener(new ChatRecyclerScrollListener((LinearLayoutManager) mMessageListView.getLayoutManager()) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            protected void onLoadPullDown(int offset) {
                super.onLoadPullDown(offset);
                // Older messages are requested relative to the helper's first message id, using
                // the offset the scroll listener supplies.
                mPresenter.getPullDownChatMessages(mMyTmail, mTalkerTmail
                        , mChatType, mChatMessageHelper.getFirstMsgId(), offset);
            }

            @Override
            protected void onLoadPullUp(int offset) {
                // Pull-up only runs the base behaviour; no newer messages are requested.
                super.onLoadPullUp(offset);
            }
        });
    }

    @Override
    public void initDataForActivity() {
        super.initDataForActivity();
        mPresenter.getChatMessages(mMyTmail, mTalkerTmail, mChatType);
    }

    @Override
    public void showHeaderTitle(String herderTitle) {
    }

    @Override
    public void showChatMessages(List<CTNMessage> chatMessageBeans) {
        // A null or empty result leaves the current list untouched. The empty state is handled
        // separately through setChatListMode.
        if (chatMessageBeans != null && chatMessageBeans.size() > 0) {
            mChatMessageHelper.initMessages(chatMessageBeans);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setChatBackground(String chatBackground) {
        if (mChatBackground != null) {
            mChatBackground.setVisibility(TextUtils.isEmpty(chatBackground) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(chatBackground)) {
                ToonImageLoader.getInstance().displayImage("file://" + chatBackground
                        , mChatBackground, option);
            }
        }
    }

    @Override
    public void showPullDownMessages(List<CTNMessage> chatMessageBeans, int pullDownIndex) {
        // The older batch and its insertion index go straight to the helper, which places the
        // messages in the list.
        mChatMessageHelper.pullDownMessages(chatMessageBeans, pullDownIndex);
    }

    @Override
    public void showChooseToast(String toastText) {
        // Empty toast text is dropped silently.
        if (!TextUtils.isEmpty(toastText)) {
            ToastUtil.showTextViewPrompt(toastText);
        }
    }

    @Override
    public void refreshAdapter() {
        mChatMessageHelper.updateListView();
    }

    @Override
    public void setChatListMode(boolean hasData) {
        mMessageListView.setHasData(hasData);
    }

    @Override
    public void setPresenter(ChatReportContract.Presenter presenter) {
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down first and the references are dropped before the base
        // destruction runs.
        if (mPresenter != null) {
            mPresenter.onDestroyPresenter();
            mPresenter = null;
        }
        if (mMessageListView != null) {
            mMessageListView = null;
        }

        if (mChatMessageHelper != null) {
            mChatMessageHelper = null;
        }
        super.onDestroy();
    }
}
