/*
 * Drives a chat screen: a child chat fragment sits above a bottom input control bar, and nearly
 * every user action is forwarded to a ChatContract.Presenter built in onCreateContentView. These
 * actions include navigation clicks, text, voice, video, photo, emoji and permission results. The
 * presenter calls back through the ChatContract.View methods to show confirmation dialogs, edit
 * the control bar text and attach pending-message previews, which buildInputView assembles. State
 * shared across calls includes the chat identifiers, requestType and isClickAllow. The identifiers
 * come from the arguments or initIds. requestType tags the last media request so permission
 * results can be routed, and isClickAllow gates navigation clicks. Emoji pack downloads report
 * progress through a Handler, which updates the tapped progress bar and refreshes the recommend
 * emoji adapter.
 */
package com.calsatec.chat.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.email.t.message.R;
import com.syvero.panel.MessageControlBar;
import com.syvero.panel.PanelVoicePopWindow;
import com.syvero.panel.adapter.ChatEmojiGridViewAdapter;
import com.syvero.panel.bean.EmojiItem;
import com.syvero.panel.bean.ItemApp;
import com.syvero.panel.bean.TNPNoticeMenu;
import com.syvero.panel.widgets.TextProgressBar;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.toon.imageloader.ToonImageScaleType;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.toon.view.ShapeImageView;
import com.syvero.toon.view.navigationBar.INavigationBarRightListener;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.SPUtils;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.ui.ScreenUtil;
import com.syvero.tutils.ui.ToastUtil;
import com.solbeto.router.Resolve;
import com.calsatec.chat.contract.ChatContract;
import com.calsatec.chat.customviews.AutoLinkTextView;
import com.calsatec.chat.customviews.BurnMessagePopWindow;
import com.calsatec.chat.customviews.ChatPicImageView;
import com.calsatec.chat.customviews.ChatQuickSendPicPopView;
import com.calsatec.chat.interfaces.InnerChatPresenter;
import com.calsatec.chat.presenter.ChatPresenter;
import com.calsatec.chat.utils.ChatDialogViewsTypeAsk;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.DownloadRecommendEmojiUtils;
import com.calsatec.chat.utils.IMSkinUtils;
import com.calsatec.chat.utils.video.PhotoRecorderActivity;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.message.CTNMessage;
import com.toon.gif.MultiCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseTitleFragment implements ChatContract.View, MessageControlBar.OnInputPanelListener, PanelVoicePopWindow.OnVoiceRecordListener {
    /**
     * Created in onCreateContentView and released and nulled in onDestroy. Many forwarding methods
     * call it without a null check, so they must only run while the content view exists.
     */
    private ChatContract.Presenter mChatPresenter;
    private MessageControlBar mControlBar;
    private ChatQuickSendPicPopView mQuickSendPicPopView;
    private RelativeLayout mPanelLayout;
    /**
     * When false, the navigation bar's right, back and title clicks are ignored; setSwitchAllow
     * keeps this flag and the control bar's own switch in step.
     */
    private boolean isClickAllow = true;
    private DownloadRecommendEmojiUtils mEmojiUtils;
    private ChatEmojiGridViewAdapter mRecommendEmojiAdapter;
    private Fragment mCurFragment;
    private NavigationBuilder mNavigationBuilder;
    private String mMyTmail;
    /**
     * Peer address used with mMyTmail and mChatType to derive the session id and to route function
     * and helper requests to the presenter.
     */
    private String mTalkerTmail;
    private int mChatType;
    private String mSessionId;
    private String mChatTitle;
    /**
     * Default back type handed to the presenter's onBackPress; chatFragmentBack substitutes it
     * when called with -1.
     */
    private int mChatBackType;
    private String mLocationMsgId;
    private boolean mIsReply;
    private boolean mIsCanRefreshEmoji;


    /**
     * Tags the most recent media request so permission callbacks can tell control bar and
     * presenter which request they answer: 1 after a voice request, 2 after video, 3 after photo,
     * -1 once the content view is built, or any value the presenter sets through setRequestType.
     */
    private int requestType;

    @Override
    public BaseTitleFragment getCurFragment() {
        return this;
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {

    }

    /**
     * Order matters here: the presenter writes its state into the saved-instance bundle before it
     * is destroyed, and only then is the reference dropped. Pending handler messages are removed
     * so a late download update cannot reach a torn-down fragment.
     */
    @Override
    public void onDestroy() {
        if (mChatPresenter != null) {
            Bundle bundle = getSavedInstanceState();
            mChatPresenter.saveInstanceState(bundle);
            mChatPresenter.onDestroyPresenter();
            mChatPresenter = null;
        }
        mControlBar = null;
        mPanelLayout = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        // Clears the list of pack ids marked as downloading so a new instance does not start with
        // stale download state.
        if (mEmojiUtils != null){
            mEmojiUtils.clearDownloadingPackIdList();
            mEmojiUtils = null;
        }
        super.onDestroy();
    }

    @Override
    public void initDataFromFront() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mMyTmail = bundle.getString("myTmail");
            mTalkerTmail = bundle.getString("talkerTmail");
            mChatType = bundle.getInt("chatType", 0);
            mChatTitle = bundle.getString("tmail_title");
            mChatBackType = bundle.getInt("chatBackType", 0);
            mLocationMsgId = bundle.getString("chatMsgId");
            mIsReply = bundle.getBoolean("isReply", false);
        }
    }

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setTitle(mChatTitle);
        builder.setTitleEs(2);
        builder.setNavigationBarListener(new INavigationBarRightListener() {
                    @Override
                    public void onRightClick() {
                        // Closes the input panel before the presenter handles the right button, so
                        // whatever it opens is not covered by the panel.
                        if (isClickAllow) {
                            hidePanel();
                            mChatPresenter.onNavigationRightClick();
                        }
                    }

                    @Override
                    public void onBackClick() {
                        // Back goes through the activity's onBackPressed rather than popping
                        // directly, so the normal back chain, including handleBackPressed, still
                        // applies.
                        if (isClickAllow && getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onTitleClick(String title) {
                        if (isClickAllow && mChatPresenter != null) {
                            mChatPresenter.onNavigationTitleClick();
                        }
                    }
                });
        builder.setType(NavigationBuilder.TYPE_AVATAR_TITLE_RIGHT);
        mNavigationBuilder = builder;
        mNavigationBuilder.setRightShow(false);
        return builder;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() != null) {
            FrameLayout mUserContent = new FrameLayout(getActivity());
            mUserContent.addView(view);
            mControlBar.setHelperViewGroup(mUserContent);
            return mUserContent;
        } else {
            return view;
        }
    }

    @Override
    public View onCreateContentView() {
        View view = null;
        if (getActivity() != null) {
            view = View.inflate(getActivity(), R.layout.activity_chat, null);
            mPanelLayout = (RelativeLayout) view.findViewById(R.id.chat_rl_bottom);
            mControlBar = (MessageControlBar) view.findViewById(R.id.chat_control_bar_view);
            mEmojiUtils = new DownloadRecommendEmojiUtils();
            mChatPresenter = new ChatPresenter(this, mChatType);
            mChatPresenter.onRestoreInstanceState(getSavedInstanceState());
            mChatPresenter.addChatFragment(mIsReply);
            mChatPresenter.addCommonDefaultEmoji();

            mChatPresenter.downLoadEmoji();
            requestType = -1;
        }

        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (mChatPresenter != null) {
            mChatPresenter.setOnShow();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (mChatPresenter != null) {
            mChatPresenter.setOnPause();
        }


    }

    @Override
    public void hideInputControl() {
        if (mControlBar != null) {
            mControlBar.hideAllControlView();
        }
    }

    @Override
    public void addChatFragment(Fragment fragment) {
        if (getActivity() != null) {
            FragmentManager fM = getChildFragmentManager();
            FragmentTransaction fT = fM.beginTransaction();
            fT.replace(R.id.fragment_content, fragment);
            fT.commit();
        }
    }

    @Override
    public void showTipImgDialog(final int requestCode, final CommonBody.ImageBody imgInfo) {
        if (getActivity() != null) {
            ChatDialogViewsTypeAsk dialogViewsTypeAsk = new ChatDialogViewsTypeAsk(getActivity(),
                    imgInfo.getBigImagePath(), imgInfo.getImagePath(), imgInfo.getW(), imgInfo.getH(),
                    new ChatDialogViewsTypeAsk.DialogViews_ask() {
                        @Override
                        public void doOk() {
                            mChatPresenter.sendChatMsg(requestCode, imgInfo);
                        }

                        @Override
                        public void doCancel() {

                        }
                    });
            dialogViewsTypeAsk.show();
        }
    }

    /**
     * 不需要标题的dialog
     *
     * @param des         dialog表述
     * @param requestCode 确定后传递参数给presenter
     */
    @Override
    public void showNoTitleDialog(final String des, final int requestCode, final Object object) {
        // The presenter is asked to send only when the dialog callback reports 1; any other value
        // does nothing. The requestCode and object are handed back untouched so the presenter can
        // tell which confirmation this was.
        if (getActivity() != null) {
            MessageModel.getInstance().showDialogWithNoTitle(getActivity(), des, getString(R.string.cancel), getString(R.string.ok), new Resolve<Integer>() {
                @Override
                public void call(Integer which) {
                    if (which.intValue() == 1 && mChatPresenter != null){
                        mChatPresenter.sendChatMsg(requestCode, object);
                    }
                }
            });
        }
    }


    /**
     * 显示带标题的dialog
     *
     * @param title        dialog标题
     * @param des          dialog表述
     * @param cancelString 取消按钮表述
     * @param okString     确定按钮表述
     * @param requestCode  确定后传递参数给presenter
     */
    @Override
    public void showTitleDialog(String title, String des, String cancelString, String okString, final int requestCode, final Object object) {
        // Same confirmation flow as showNoTitleDialog but with caller-supplied title and button
        // labels; here the presenter is not null-checked before sendChatMsg.
        if (getActivity() != null) {
            MessageModel.getInstance().showDialogWithTitle(getActivity(), title, des, cancelString, okString, new Resolve<Integer>() {
                @Override
                public void call(Integer which) {
                    if (which.intValue() == 1){
                        mChatPresenter.sendChatMsg(requestCode, object);
                    }
                }
            });
        }

    }

    @Override
    public void showTextViewPrompt(String message) {
        ToastUtil.showTextViewPrompt(message);
    }

    @Override
    public void refreshEmoji(String msg, String tag) {
    }

    @Override
    public void showVideoView() {
        Intent it = new Intent(getContext(), PhotoRecorderActivity.class);
        startActivityForResult(it, 2);
    }

    @Override
    public void setControlBarText(String content) {
        if (!TextUtils.isEmpty(content)) {
            mControlBar.appendString(content);
        }
    }

    @Override
    public void setControlBarMark(String mark) {
        if (!TextUtils.isEmpty(mark)) {
            mControlBar.setHelperMark(mark);
        }
    }

    @Override
    public void insertAtFeed(String name) {
        if (!TextUtils.isEmpty(name)) {
            mControlBar.insertInAtFeed(name);
        }
    }

    @Override
    public String getControlBarText() {
        return mControlBar.getChatEditText();
    }

    @Override
    public void clearControlBarText() {
        mControlBar.clearString();
    }

    public ViewGroup getActionContainer() {
        // Null-safe so callers can ask before the content view is built.
        return mControlBar == null ? null : mControlBar.getActionContainer();
    }

    public void hidePanel() {
        hideInputControl();
    }

    public void setInputBarVisible(boolean visibility) {
        // Uses GONE rather than INVISIBLE so the bar also gives up its layout space.
        mControlBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setInputBarSecretSend(boolean allow) {

    }

    public boolean isPanelShow() {
        // Both queries return false until the control bar exists, which lets handleBackPressed run
        // safely early or after onDestroy.
        return mControlBar != null && mControlBar.isPanelShow();
    }

    public boolean isKeyBoardShow() {
        return mControlBar != null && mControlBar.isKeyBoardShow();
    }

    public void hideKeyBoard() {
        mControlBar.hideKeyBoard();
    }

    public boolean isShowQuickSendPicPop() {
        // False until the popup has been created by onFunctionIconRequest.
        return mQuickSendPicPopView != null && mQuickSendPicPopView.isShowing();
    }

    public void hideQuickSendPicPop() {
        if (mQuickSendPicPopView != null) {
            mQuickSendPicPopView.dismiss();
        }
    }

    public void dismissKeyBoard() {
    }

    @Override
    public void setSwitchAllow(boolean allow) {
        isClickAllow = allow;
        mControlBar.setSwitchAllow(allow);
    }

    public void disableControlBar() {
        // Hides the whole bottom panel layout rather than just the control bar.
        mPanelLayout.setVisibility(View.GONE);
    }

    /**
     * 输入框输入消息
     */
    @Override
    public void onMessageInput() {
    }

    /**
     * 发送语音点击
     */
    @Override
    public void onVoiceRequest(int action, long elapsed) {
        requestType = 1;
        mControlBar.onVoiceRequest(action, elapsed, this);
    }

    /**
     * 录制视频
     */
    @Override
    public void onVideoRequest() {
        // Marks the request as video before the presenter possibly asks for camera permission.
        requestType = 2;
        mChatPresenter.onVideoRequest();
    }

    /**
     * 开始录音
     */
    @Override
    public void startVoiceRecord() {
        mChatPresenter.startVoiceRecord();
    }

    /**
     * 停止录音
     */
    @Override
    public void stopVoiceRecord() {
        // Every way a recording ends (stop, success, failure) re-enables control bar switching
        // before informing the presenter.
        mControlBar.setSwitchAllow(true);
        mChatPresenter.stopVoiceRecord();
    }

    /**
     * 语音录制完成
     */
    @Override
    public void onVoiceRecordSuccess(String filePath, long mElapsedTime) {
        mControlBar.setSwitchAllow(true);
        mChatPresenter.onVoiceRecordSuccess(filePath, mElapsedTime);
    }

    /**
     * 语音录制失败
     */
    @Override
    public void onVoiceRecordFail(int errCode) {
        mControlBar.setSwitchAllow(true);
        mChatPresenter.onVoiceRecordFail(errCode);
    }

    /**
     * 点击发送图片
     */
    @Override
    public void onPhotoRequest(boolean isSendPic) {
        // Marks the request as photo so permission results from choosing a picture are routed with
        // 3.
        requestType = 3;
        mChatPresenter.onChoosePic(isSendPic);
    }

    /**
     * 点击功能图标
     */
    @Override
    public void onFunctionIconRequest() {
        if (mQuickSendPicPopView == null) {
            mQuickSendPicPopView = new ChatQuickSendPicPopView(getActivity() == null ? TAppManager.getContext() : getActivity());
            mQuickSendPicPopView.setListener(new ChatQuickSendPicPopView.OnQuickSendPopListener() {
                @Override
                public void onQuickSendPic(String imgPath) {
                    mChatPresenter.onQuickSendPic(imgPath);
                }
            });
        }
        mQuickSendPicPopView.showPop(mControlBar);
    }

    /**
     * 功能图标点击
     */
    @Override
    public void onFunctionRequest(TNPNoticeMenu noticeMenu) {
        // The talker address is passed before this account's address, the order the presenter
        // method takes.
        mChatPresenter.onFunctionRequest(mTalkerTmail, mMyTmail, noticeMenu);
    }

    /**
     * 表情图标点击
     */
    @Override
    public void onSendGifFaceRequest(EmojiItem faceDetail) {
        mChatPresenter.onSendGifFaceRequest(faceDetail);
    }

    @Override
    public void onSendAppRequest(ItemApp app) {
        mChatPresenter.onSendAppRequest(app);
    }

    /**
     * 文本消息
     */
    @Override
    public boolean onSendTextRequest(String str, Map<String, Object> cache, boolean isSendSecret) {
        return isSendSecret ? mChatPresenter.onSendBurnRequest(str, cache) : mChatPresenter.onSendTextRequest(str, cache);
    }

    @Override
    public boolean onSendInputRequest(Map<String, Object> cache, boolean isSendSecret) {
        return isSendSecret ? mChatPresenter.onSendBurnRequest("", cache) : mChatPresenter.onSendTextRequest("", cache);
    }

    @Override
    public void onTextRequest(String str) {
        if (mChatPresenter != null) {
            mChatPresenter.onTextRequest(str);
        }
    }

    @Override
    public boolean onSendLongClickRequest(final String content, final Map<String, Object> cache) {
        if (mChatType == 0) {
            BurnMessagePopWindow burnMessagePopWindow = new BurnMessagePopWindow(getActivity());
            burnMessagePopWindow.setListener(new BurnMessagePopWindow.OnPopItemListener() {
                @Override
                public void onClearListener() {
                    clearControlBarText();
                }

                @Override
                public void onSendBurnListener() {
                    mChatPresenter.onSendBurnRequest(content, cache);
                }

                @Override
                public void onSendListener() {
                    mChatPresenter.onSendTextRequest(content, cache);
                    clearControlBarText();
                }
            });
            burnMessagePopWindow.show(mControlBar);
        }
        return true;
    }

    @Override
    public void onTagChanged(int tag) {
        mChatPresenter.onTagChanged(tag);
    }

    @Override
    public boolean onInterceptTouchPanelView(MotionEvent event) {
        if (isShowQuickSendPicPop()) {
            hideQuickSendPicPop();
            return true;
        }
        return false;
    }

    @Override
    public void onAfterTextChanged(Editable s) {
        mChatPresenter.onAfterTextChanged(s);
    }

    @Override
    public void onChatEditCopy(String localImgUrl, String bigImgUrl) {
        mChatPresenter.onChatEditCopy(localImgUrl, bigImgUrl);
    }

    @Override
    public void onChatAtMember() {
        if (mChatPresenter != null) {
            mChatPresenter.onChatAtMember();
        }
    }

    @Override
    public void openFaceDetail(String packId, String packageName) {
        if (!TextUtils.isEmpty(packId)){
            mIsCanRefreshEmoji = true;
            MessageModel.getInstance().openEmojiDetailActivity(getActivity() == null ? TAppManager.getContext() : getActivity(), packId, "");
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  返回码，-1为成功
     * @param data        数据data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mChatPresenter != null) {
            mChatPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public String getMyTmail() {
        return mMyTmail;
    }

    public String getTalkerTmail() {
        return mTalkerTmail;
    }

    public Bundle getInitFromFront() {
        return getArguments();
    }

    /**
     * Sets the identity directly and computes the session id eagerly, replacing any cached value.
     */
    public void initIds(String myTmail, String talkerTmail, int chatType) {
        mMyTmail = myTmail;
        mTalkerTmail = talkerTmail;
        mChatType = chatType;
        mSessionId = ChatUtils.getSession(mChatType, mMyTmail, mTalkerTmail);
    }

    public String getSessionId() {
        // Computes the session id lazily and caches it; it is recomputed only while the stored
        // value is null or empty.
        if (TextUtils.isEmpty(mSessionId)) {
            mSessionId = ChatUtils.getSession(mChatType, mMyTmail, mTalkerTmail);
        }
        return mSessionId;
    }

    public int getChatType() {
        return mChatType;
    }

    public String getLocationMsgId() {
        return mLocationMsgId;
    }

    public boolean isClickAllow() {
        return isClickAllow;
    }

    public void setInnerPresenter(InnerChatPresenter presenter) {
        // Ignored until the presenter exists, so calls made before onCreateContentView are lost.
        if (mChatPresenter != null) {
            mChatPresenter.setInnerPresenter(presenter);
        }
    }

    @Override
    public boolean hasPanelPermission(String... permissions) {
        return mChatPresenter != null && mChatPresenter.hasPermission(permissions);
    }

    @Override
    public void onHelperAction(int action) {
        if (mChatPresenter != null) {
            mChatPresenter.onHelperAction(action, mChatType, mMyTmail, mTalkerTmail);
        }
    }

    /**
     * 权限申请回调接口
     */
    @Override
    public void onPermissionDenied(List<String> permissions) {
        super.onPermissionDenied(permissions);
        if (mControlBar != null) {
            mControlBar.onPermissionDenied(requestType, permissions);
        }
        if (mChatPresenter != null) {
            mChatPresenter.onPermissionDenied(requestType, permissions);
        }
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        super.onPermissionGranted(permissions);
        if (mControlBar != null) {
            mControlBar.onPermissionGranted(requestType, permissions);
        }
        if (mChatPresenter != null) {
            mChatPresenter.onPermissionGranted(requestType, permissions);
        }
    }

    @Override
    public boolean onBackPress() {
        return handleBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created with the fragment; the no-argument Handler constructor binds it to the constructing
     * thread's Looper. onDestroy empties its queue and nulls it.
     */
    private MyHanlder mHandler = new MyHanlder(this);

    /**
     * Receives emoji download updates. msg.obj carries either the progress bar being updated or a
     * pack id string, and msg.what selects the update.
     */
    private class MyHanlder extends Handler {
        private WeakReference<ChatFragment> mActivity;

        MyHanlder(ChatFragment fragment) {
            mActivity = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity != null && msg != null) {
                TextProgressBar curTextProgressBar = null;
                String packId = null;
                // Any other object type leaves both the bar and the pack id null, so the cases
                // below that need a bar do nothing.
                if (msg.obj != null) {
                    if (msg.obj instanceof TextProgressBar) {
                        curTextProgressBar = (TextProgressBar) msg.obj;
                    }
                    if (msg.obj instanceof String) {
                        packId = (String) msg.obj;
                    }
                }
                switch (msg.what) {
                    // arg1 is the maximum and arg2 the current progress: arg1 100 with arg2 40
                    // shows the bar 40 percent full; the label switches to the first fixed string.
                    case 1:
                        if (curTextProgressBar != null) {
                            curTextProgressBar.setMax(msg.arg1);
                            curTextProgressBar.setProgress(msg.arg2);
                            curTextProgressBar.setText("\u53d6\u6d88");
                            refreshEmojiAdapter();
                        }
                        break;
                    // Both values reset the bar to zero, restore the other fixed label and refresh
                    // the grid.
                    case 2:
                    case 3:
                        if (curTextProgressBar != null) {
                            curTextProgressBar.setProgress(0);
                            curTextProgressBar.setText("\u4e0b\u8f7d");
                            refreshEmojiAdapter();
                        }
                        break;
                    // Needs no progress bar; the pack id is passed to refreshEmoji as both the
                    // message and the tag.
                    case 4:
                        refreshEmojiAdapter();
                        refreshEmoji(packId, packId);
                        break;
                }
            }
        }
    }

    @Override
    public void refreshEmojiAdapter() {
        if (null != mRecommendEmojiAdapter) {
            mRecommendEmojiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRequestType(int type) {
        requestType = type;
    }

    @Override
    public void onFragmentResult(String tag, Object data) {
        super.onFragmentResult( tag, data);
        if (mChatPresenter != null) {
            mChatPresenter.onFragmentResult(tag, data);
        }
    }

    @Override
    public void onDownloadEmoji(TextProgressBar progressBar, ChatEmojiGridViewAdapter recommendEmojiAdapter) {
        if (null == mRecommendEmojiAdapter) {
            mRecommendEmojiAdapter = recommendEmojiAdapter;
        }
        if (progressBar != null) {
            if (progressBar.getTag() != null && progressBar.getTag() instanceof EmojiItem) {
                if (NetWorkUtils.isNetworkAvailable(TAppManager.getContext())) {
                    EmojiItem itemEmoji = (EmojiItem) progressBar.getTag();
                    if (itemEmoji != null) {
                        if (mEmojiUtils.isEmojiDownloading(itemEmoji.getEmojiPackId())) {
                            mEmojiUtils.cancelDownloadEmoji(progressBar, itemEmoji.getEmojiPackId(), itemEmoji.getZipUrl(), mHandler);
                        } else {
                            if (NetWorkUtils.isWifi(TAppManager.getContext())) {
                                mEmojiUtils.downloadEmojiDetail(progressBar, itemEmoji.getEmojiPackId(), itemEmoji.getZipUrl(), mHandler);
                            } else {
                                showEmojiDownloadDialog(progressBar, itemEmoji.getEmojiPackId(), itemEmoji.getZipUrl());
                            }
                        }
                    }
                } else {
                    showTextViewPrompt(getResources().getString(R.string.message_no_net_hint));
                }
            }

        }


    }

    @Override
    public void onGotoFaceShop() {
        mIsCanRefreshEmoji = true;
        MessageModel.getInstance().openEmojiShopActivity(getContext(), getString(R.string.message_go_to_face_shop_text), R.anim.push_left_in, R.anim.out_left_out);
    }

    /**
     * Must only be called while the presenter exists, between onCreateContentView and onDestroy.
     */
    public void sendMsg(MessageBody head) {
        mChatPresenter.sendMsg(head);
    }






    public NavigationBuilder getNavigationBuilder() {
        return mNavigationBuilder;
    }

    /**
     * Exposes the navigation bar field inherited from the base class.
     */
    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    public void updateNavigation(NavigationBuilder builder) {
        // A null builder leaves the current navigation bar untouched.
        if (builder != null) {
            updateNavigationBar(builder);
        }
    }

    public void initHelperView(int inputType, View helperView) {
        // Stores the current talker under input_current_talker before registering this fragment as
        // the panel listener for the given input type; the helper view is optional.
        SPUtils.getInstance().put("input_current_talker",mTalkerTmail);
        mControlBar.setOnInputPanelListener(this, inputType);
        if (helperView != null) {
            mControlBar.addHelperCustomView(helperView, null);
        }
    }

    public void chatFragmentBack(int type) {
        // A type of -1 means use the back type from the arguments; any other value is passed
        // through as is.
        if (mChatPresenter != null) {
            mChatPresenter.onBackPress(type == -1 ? mChatBackType : type);
        }
    }

    public void setDividerVisibility(int visibility) {
        // mDivideLine comes from the base class; the call is skipped while it is null.
        if(mDivideLine != null){
            mDivideLine.setVisibility(visibility);
        }
    }

    @Override
    public void addInputView(List<CTNMessage> list) {
        hideInputControl();
        buildInputView(list);
    }

    /**
     * 构建消息输入框
     */
    private void buildInputView(List<CTNMessage> msgList) {
        if (msgList == null || msgList.isEmpty()) return;
        final LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        final Map<String, Object> cache = new HashMap<>();
        for (final CTNMessage message : msgList) {
            View view = null;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            switch (message.getContentType()) {
                // Text previews take the full width with 12dp side margins. buildTextView returns
                // null for a non-text body or empty text, which drops the message.
                case 1:
                    view = buildTextView(message.getMsgBody() instanceof CommonBody.TextBody ? (CommonBody.TextBody) message.getMsgBody() : null);
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.rightMargin = ScreenUtil.dp2px(12f);
                    params.leftMargin = ScreenUtil.dp2px(12f);
                    break;
                case 2:
                    //录音
                    view = View.inflate(getActivity(), R.layout.input_voice, null);
                    RelativeLayout rvVoice = (RelativeLayout) view.findViewById(R.id.rl_input_voice);
                    TextView tvTime = (TextView) view.findViewById(R.id.tv_input_voice_time);
                    // The duration gets two apostrophes appended, so a time of 5 shows as 5''; a
                    // body of another type shows an empty label.
                    String voiceTime = message.getMsgBody() instanceof CommonBody.VoiceBody ? ((CommonBody.VoiceBody) message.getMsgBody()).getTime() + "''" : "";

                    // Theme failures here are logged and ignored so a missing color never stops
                    // the preview from being added.
                    try {
                        if (rvVoice.getBackground() instanceof GradientDrawable) {
                            GradientDrawable gradientDrawable = (GradientDrawable) rvVoice.getBackground();
                            gradientDrawable.setColor(ThemeConfigUtil.getColor("msg_bg_owner_color"));

                        }
                    } catch (Exception e) {
                        IMLog.log_w("buildVoiceView", "initSkin is failed");
                    }

                    tvTime.setText(voiceTime);
                    params.topMargin = ScreenUtil.dp2px(12f);
                    params.bottomMargin = ScreenUtil.dp2px(12f);
                    params.leftMargin = ScreenUtil.dp2px(8f);

                    break;
                // Image, video, card, gif, location and file previews share 8dp left, top and
                // bottom margins and no right margin.
                case 3:
                    view = buildInputImageView(message.getMsgBody() instanceof CommonBody.ImageBody ? (CommonBody.ImageBody) message.getMsgBody() : null);
                    params.setMargins(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), 0, ScreenUtil.dp2px(8f));
                    break;
                case 10:
                    view = buildInputVideoView(message.getMsgBody() instanceof CommonBody.VideoBody ? (CommonBody.VideoBody) message.getMsgBody() : null);
                    params.setMargins(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), 0, ScreenUtil.dp2px(8f));
                    break;
                case 5:
                    //位置信息
                    CommonBody.LocationBody locationBody = (CommonBody.LocationBody) message.getMsgBody();
                    view = View.inflate(getActivity(), R.layout.input_common, null);
                    RelativeLayout rlLocation = (RelativeLayout) view.findViewById(R.id.input_common_container);
                    TextView locationTitle = (TextView) view.findViewById(R.id.tv_input_title);
                    TextView locationDesc = (TextView) view.findViewById(R.id.tv_input_desc);

                    // Null or empty title and description show as empty text.
                    locationTitle.setText(TextUtils.isEmpty(locationBody.getTitle()) ? "" : locationBody.getTitle());
                    locationDesc.setText(TextUtils.isEmpty(locationBody.getDesc()) ? "" : locationBody.getDesc());

                    try {
                        //背景
                        if (rlLocation.getBackground() instanceof GradientDrawable) {
                            GradientDrawable gradientDrawable = (GradientDrawable) rlLocation.getBackground();
                            gradientDrawable.setColor(ThemeConfigUtil.getColor("card_background_color"));
                        }

                        //文字颜色
                        IMSkinUtils.setTextColor(locationTitle, "msg_text_main_color");
                        IMSkinUtils.setTextColor(locationDesc, "msg_text_subtitle_color");
                    } catch (Exception e) {
                        IMLog.log_w("buildLocationView", "initSkin is failed");
                    }
                    ImageView locationIcon = (ImageView) view.findViewById(R.id.iv_input_common);
                    locationIcon.setImageResource(R.drawable.input_location_icon);
                    params.setMargins(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), 0, ScreenUtil.dp2px(8f));
                    break;
                case 4:
                    view = buildInputCardView(message.getMsgBody() instanceof BizBody.CardBody ? (BizBody.CardBody) message.getMsgBody() : null);
                    params.setMargins(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), 0, ScreenUtil.dp2px(8f));
                    break;
                case 14:
                    //文件
                    final CommonBody.FileBody fileBody = (CommonBody.FileBody) message.getMsgBody();
                    view = View.inflate(getActivity(), R.layout.input_common, null);
                    RelativeLayout rlFile = (RelativeLayout) view.findViewById(R.id.input_common_container);
                    TextView fileTitle = (TextView) view.findViewById(R.id.tv_input_title);
                    TextView fileDesc = (TextView) view.findViewById(R.id.tv_input_desc);

                    try {
                        //背景
                        if (rlFile.getBackground() instanceof GradientDrawable) {
                            GradientDrawable gradientDrawable = (GradientDrawable) rlFile.getBackground();
                            gradientDrawable.setColor(ThemeConfigUtil.getColor("card_background_color"));
                        }

                        //文字颜色
                        IMSkinUtils.setTextColor(fileTitle, "msg_text_main_color");
                        IMSkinUtils.setTextColor(fileDesc, "msg_text_subtitle_color");
                    } catch (Exception e) {
                        IMLog.log_w("buildFileView", "initSkin is failed");
                    }

                    fileTitle.setText(TextUtils.isEmpty(fileBody.getDesc()) ? "" : fileBody.getDesc());
                    String dataSize = ChatUtils.formatFileSize(fileBody.getSize());
                    fileDesc.setText(TextUtils.isEmpty(dataSize) ? "" : dataSize);

                    // The suffix is everything after the last dot of the description: report.pdf
                    // gives pdf, while a name with no dot gives lastIndexOf -1, plus 1 is 0, so
                    // the whole name becomes the suffix.
                    String suffix = TextUtils.isEmpty(fileBody.getDesc()) ? "" :
                            fileBody.getDesc().substring(fileBody.getDesc().lastIndexOf(".") + 1);
                    // An explicit format wins; only when it is empty is the mime type guessed from
                    // the suffix, and the icon is chosen from that mime type.
                    String mimeType = TextUtils.isEmpty(fileBody.getFormat()) ? ChatUtils.getInstance().getMimeTypeBySuffix(suffix) : fileBody.getFormat();
                    int typeIconRes = ChatUtils.getInstance().getIconResFromMime(mimeType);
                    ImageView fileIcon = (ImageView) view.findViewById(R.id.iv_input_common);
                    fileIcon.setImageResource(typeIconRes);
                    params.setMargins(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), 0, ScreenUtil.dp2px(8f));
                    break;
                case 12:
                    view = buildInputGifView(message.getMsgBody() instanceof CommonBody.GifBody ? (CommonBody.GifBody) message.getMsgBody() : null);
                    params.setMargins(ScreenUtil.dp2px(8f), ScreenUtil.dp2px(8f), 0, ScreenUtil.dp2px(8f));
            }

            if (view != null) {
                final View finalView = view;
                // Every preview layout must contain del_input_voice; tapping it removes this
                // preview from the row and tells the control bar to drop the message by its id.
                view.findViewById(R.id.del_input_voice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll.removeView(finalView);
                        mControlBar.deleteInputView(v, message.getMsgId());
                    }
                });
                // Only messages that produced a view are cached, so the cache always matches the
                // row's children.
                cache.put(message.getMsgId(), message);
                ll.addView(view, params);
            }
        }
        if (ll.getChildCount() > 0) {
            // One preview is attached directly at full width with an 8dp right margin. Two or more
            // go inside a HorizontalScrollView with overscroll disabled so the row can scroll
            // sideways.
            if (ll.getChildCount() == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = ScreenUtil.dp2px(8f);
                mControlBar.addInputViewGroup(ll, cache, params);
            } else {
                HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
                scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
                scrollView.addView(ll);
                mControlBar.addInputViewGroup(scrollView, cache, null);
            }
        }
    }

    private View buildTextView(final CommonBody.TextBody textBody) {
        // Returns null for a null body or empty text. Tapping the preview puts the text back into
        // the edit box.
        View view = null;
        if (textBody != null && !TextUtils.isEmpty(textBody.getText())) {
            view = View.inflate(getActivity(), R.layout.input_text, null);
            AutoLinkTextView tv = (AutoLinkTextView) view.findViewById(R.id.txt_input);
            tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mControlBar != null) {
                        mControlBar.addInputEdit(textBody.getText());
                    }
                }
            });
            tv.setGravity(Gravity.START);

            try {
                IMSkinUtils.setTextColor(tv, "msg_text_owner_color");
                tv.setLinkTextColor(ThemeConfigUtil.getColor("msg_text_ownerUrl_color"));
            } catch (Exception e) {
                IMLog.log_w("buildTextView", "initSkin is failed");
            }
            // Matches one to three characters between square brackets that contain no bracket
            // themselves: [ab] matches, while [abcd] and [[a] do not.
            String zhengze = "\\[[^\\[\\]]{1,3}\\]";
            // Expression parsing runs first and links are matched on its result. If parsing
            // throws, the plain text is link-matched instead, so the preview still shows.
            try {
                SpannableString spannableString = MessageModel.getInstance().getExpressionString(textBody.getText(), zhengze, new ArrayList<>(), new MultiCallback(true));
                SpannableString spannableStringUrl = tv.matchUrl(spannableString);
                tv.setText(spannableStringUrl);
            } catch (Exception e) {
                SpannableString spannableStringUrl = tv.matchUrl(new SpannableString(textBody.getText()));
                tv.setText(spannableStringUrl);
                IMLog.log_e("MessageTextLeftHolder", e, "emoji match error");
            }
        }
        return view;
    }

    private View buildInputImageView(final CommonBody.ImageBody imageBody) {
        View view = null;
        if (imageBody != null) {
            view = View.inflate(getActivity(), R.layout.input_pic, null);
            ChatPicImageView iv = (ChatPicImageView) view.findViewById(R.id.iv_input_pic);
            iv.setPosition(ChatPicImageView.Position.CENTER);
            iv.setRoundRectRadius(ScreenUtil.dp2px(4f));
            double max = ScreenUtil.dp2px(110f);
            double min = max * 0.35;
            int[] wh = ChatUtils.getInstance().buildViewSize(imageBody.getW(), imageBody.getH(), max, min);
            FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(wh[0], wh[1]);
            iv.setLayoutParams(filterParams);

            ToonDisplayImageConfig.Builder imgBuilder = new ToonDisplayImageConfig.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.chat_img_default)
                    .showImageForEmptyUri(R.color.c4)
                    .showImageOnFail(R.color.c4)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ToonImageScaleType.EXACTLY)
                    .considerExifParams(true);

            ChatUtils.getInstance().showPic("file://" + imageBody.getImagePath(), iv, imgBuilder, null);
        }
        return view;
    }

    private View buildInputGifView(final CommonBody.GifBody gifBody) {
        // Built like the image preview, but zero width and height are passed, so the size is
        // whatever buildViewSize returns for unknown dimensions.
        View view = null;
        if (gifBody != null) {
            view = View.inflate(getActivity(), R.layout.input_pic, null);
            ChatPicImageView iv = (ChatPicImageView) view.findViewById(R.id.iv_input_pic);
            iv.setPosition(ChatPicImageView.Position.CENTER);
            iv.setRoundRectRadius(ScreenUtil.dp2px(4f));
            double max = ScreenUtil.dp2px(110f);
            double min = max * 0.35;
            int[] wh = ChatUtils.getInstance().buildViewSize(0, 0, max, min);
            FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(wh[0], wh[1]);
            iv.setLayoutParams(filterParams);

            ToonDisplayImageConfig.Builder imgBuilder = new ToonDisplayImageConfig.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.chat_img_default)
                    .showImageForEmptyUri(R.color.c4)
                    .showImageOnFail(R.color.c4)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ToonImageScaleType.EXACTLY)
                    .considerExifParams(true);

            ChatUtils.getInstance().showPic("file://" + gifBody.getLocalPath(), iv, imgBuilder, null);
        }
        return view;
    }

    private View buildInputVideoView(final CommonBody.VideoBody videoBody) {
        // The thumbnail box is sized from the video's picture width and height with the same
        // limits as images, and the picture is loaded from the video's local path.
        View view = null;
        if (videoBody != null) {
            view = View.inflate(getActivity(), R.layout.input_video, null);
            ChatPicImageView iv = (ChatPicImageView) view.findViewById(R.id.iv_input_video);
            iv.setPosition(ChatPicImageView.Position.CENTER);
            iv.setRoundRectRadius(ScreenUtil.dp2px(4f));
            double max = ScreenUtil.dp2px(110f);
            double min = max * 0.35;
            int[] wh = ChatUtils.getInstance().buildViewSize(videoBody.getVideoPicWidth(), videoBody.getVideoPicHeight(), max, min);
            FrameLayout.LayoutParams filterParams = new FrameLayout.LayoutParams(wh[0], wh[1]);
            iv.setLayoutParams(filterParams);

            ToonDisplayImageConfig.Builder imgBuilder = new ToonDisplayImageConfig.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.chat_img_default)
                    .showImageForEmptyUri(R.color.c4)
                    .showImageOnFail(R.color.c4)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ToonImageScaleType.EXACTLY)
                    .considerExifParams(true);

            ChatUtils.getInstance().showPic("file://" + videoBody.getVideoLocalPath(), iv, imgBuilder, null);
        }
        return view;
    }

    private View buildInputCardView(final BizBody.CardBody cardBody) {
        // Theme colors and a 1dp border are applied when the background is a GradientDrawable, and
        // skin failures are only logged. Nick, subtitle and image start from the card body.
        View view = null;
        if (cardBody != null) {
            view = View.inflate(getActivity(), R.layout.input_card, null);
            RelativeLayout cardContainer = (RelativeLayout) view.findViewById(R.id.input_card_container);
            ShapeImageView iconView = (ShapeImageView) view.findViewById(R.id.avatar_input_card);
            TextView title = (TextView) view.findViewById(R.id.tv_card_title);
            TextView subTitle = (TextView) view.findViewById(R.id.tv_card_subtitle);
            try {
                if (cardContainer.getBackground() instanceof GradientDrawable) {
                    GradientDrawable drawable = (GradientDrawable) cardContainer.getBackground();
                    drawable.setColor(ThemeConfigUtil.getColor("card_background_color"));
                    @ColorInt int borderColor = ThemeConfigUtil.getColor("card_border_color");
                    drawable.setStroke(ScreenUtil.dp2px(1f), borderColor);
                }

                IMSkinUtils.setTextColor(title, "msg_text_main_color");
                IMSkinUtils.setTextColor(subTitle, "msg_text_subtitle_color");
            } catch (Exception e) {
                IMLog.log_w("buildCardView", "initSkin is failed");
            }
            String nick = cardBody.getNick();
            String company = cardBody.getDesc();
            String imagePath = cardBody.getUrl();
            // With a feed id, the parsed vCard overrides these: N replaces the nick, PHOTO the
            // image path, and the first EMAIL entry the subtitle. Each override applies only when
            // the vCard field is present and non-empty.
            if (!TextUtils.isEmpty(cardBody.getFeedId())) {
                CdtpVCardInfo vCard = ContactManager.getInstance().parseVcard(cardBody.getFeedId());
                if (vCard.N != null && !TextUtils.isEmpty(vCard.N.m_value)) {
                    nick = vCard.N.m_value;
                }
                if (vCard.PHOTO != null && !TextUtils.isEmpty(vCard.PHOTO.m_value)) {
                    imagePath = vCard.PHOTO.m_value;
                }
                if (vCard.EMAIL != null && vCard.EMAIL.size() > 0) {
                    company = vCard.EMAIL.get(0).m_value;
                }
            }

            // The subtitle is hidden, not just blanked, when empty, so the title keeps the card's
            // space.
            title.setText(TextUtils.isEmpty(nick) ? "" : nick);
            subTitle.setText(TextUtils.isEmpty(company) ? "" : company);
            subTitle.setVisibility(TextUtils.isEmpty(company) ?
                    View.GONE : View.VISIBLE);

            MessageModel.getInstance().showAvatar(imagePath, 4, company, iconView);
        }
        return view;
    }

    private boolean handleBackPressed() {
        // Undoes one layer per press. Example: with the quick-send popup showing and the panel
        // open, the first back press closes only the popup and the second closes the panel. The
        // keyboard check runs alongside and never consumes the press.
        boolean isHasBack = true;
        if (isKeyBoardShow()) {
            dismissKeyBoard();
        }
        if (isShowQuickSendPicPop()) {
            hideQuickSendPicPop();
        } else if (isPanelShow()) {
            hidePanel();
        } else if (mChatPresenter == null || !mChatPresenter.onBackPress(mChatBackType)) {
            //再退出Fragment
            isHasBack = false;
        }
        return isHasBack;
    }

    private void showEmojiDownloadDialog(final TextProgressBar progressBar, final String emojiPackId, final String zipUrl) {
        // Shown only off Wi-Fi; the download starts only when the dialog reports 1, and nothing is
        // shown while detached.
        if (getActivity() != null)
            MessageModel.getInstance().showDialogWithTitle(getActivity(), getString(R.string.chat_flow_tips),
                    getString(R.string.chat_no_wifi_tips), getString(R.string.cancel), getString(R.string.emoji_download_continue),
                    new Resolve<Integer>() {
                        @Override
                        public void call(Integer which) {
                            if (which.intValue() == 1) {
                                mEmojiUtils.downloadEmojiDetail(progressBar, emojiPackId, zipUrl, mHandler);
                            }
                        }
                    });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
