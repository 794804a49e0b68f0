package com.calsatec.chat.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.calsatec.chat.bean.ChatReaderBean;
import com.calsatec.chat.contract.ChatBaseContract;
import com.calsatec.chat.interfaces.ChatActionListener;
import com.calsatec.chat.interfaces.InnerChatPresenter;
import com.calsatec.chat.model.ChatBaseModel;
import com.calsatec.chat.model.ChatModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.chat.view.ChatBurnActivity;
import com.calsatec.chat.view.ChatFragment;
import com.calsatec.chat.view.ChatPhotoPreviewViewer;
import com.calsatec.chat.view.ChatRelayAndShareFragment;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailModel;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.NoticeBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ChatManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.ICloudManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.services.NativeApiServices;
import com.solbeto.router.Resolve;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.tutils.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 聊天页各消息区（单聊、群聊、回复、话题栏、群通知）presenter 的基类：会话（我的地址、对方、会话 id）、
 * 载入与翻页（每页 {@link #PAGE_SIZE} 条，来自消息库）、收到新消息与发送回执（RxBus 上消息服务的通知）、
 * 消息上的操作（重发、删除、撤回、复制、回复、转发、收藏、看大图、看文件、看位置、放语音、阅后即焚、名片），
 * 以及把发出的消息放进列表。它也是消息气泡的点击监听（ChatActionListener）与交给外层 ChatPresenter 的内层 presenter。
 */
public abstract class ChatBasePresenter implements ChatBaseContract.Presenter, ChatActionListener, InnerChatPresenter {

    public static final int PAGE_SIZE = 20;
    private static final String TAG = "ChatBasePresenter";

    protected ChatBaseContract.View mBaseView;
    protected CompositeSubscription mSubscription;
    protected String mSessionId;
    protected String mMyTmail;
    protected String mTalkerTmail;
    protected int mChatType;
    protected ChatFragment mChatFragment;
    protected Activity mContext;
    protected ChatBaseModel mChatBaseModel;
    protected MessageSender mMessageSender;

    private MediaPlayer mPlayer;
    private String mPlayingMsgId;
    private SensorManager mSensorManager;
    private SensorEventListener mSensorListener;
    private boolean mNoMoreOlder;
    private boolean mEarpiece;

    protected ChatBasePresenter() {
        mSubscription = new CompositeSubscription();
        mChatBaseModel = new ChatBaseModel();
        mMessageSender = new MessageSender();
    }

    @Override
    public void setChatBaseView(ChatBaseContract.View chatBaseView) {
        mBaseView = chatBaseView;
        if (chatBaseView != null) {
            mChatFragment = chatBaseView.getChatFragment();
            Context context = chatBaseView.getContext();
            mContext = context instanceof Activity ? (Activity) context : null;
        }
    }

    /**
     * 进入会话：记下地址与会话 id，设置发送者，开始收听消息通知，会话中的消息记为已读
     */
    @Override
    public void setChatInfo(String myTmail, String talkerTmail, int chatType) {
        mMyTmail = myTmail;
        mTalkerTmail = talkerTmail;
        mChatType = chatType;
        mSessionId = ChatUtils.getSession(chatType, myTmail, talkerTmail);
        mMessageSender.setSendInfo(chatType, myTmail, talkerTmail);
        mSubscription.clear();
        receiveRxBus();
        if (!TextUtils.isEmpty(mSessionId)) {
            NativeApiServices.ChatServer.enterSession(mSessionId);
        }
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * 发送消息用的发送者（回复页带着被回复的消息）
     */
    public MessageSender getMessageSender() {
        return mMessageSender;
    }

    /**
     * 收听消息服务的通知（RxBus 上的 Intent）：本会话的新消息、发送回执、删除与撤回
     */
    protected void receiveRxBus() {
        Subscription subscription = RxBus.getInstance().toObservable(Intent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        IMLog.log_e(TAG, e, "chat event failed");
                    }

                    @Override
                    public void onNext(Intent intent) {
                        onChatEvent(intent);
                    }
                });
        mSubscription.add(subscription);
    }

    /**
     * 处理一条消息服务的通知（主线程）
     */
    protected void onChatEvent(Intent intent) {
        if (intent == null || mBaseView == null || intent.getAction() == null) {
            return;
        }
        String sessionId = intent.getStringExtra(ChatManager.EXTRA_SESSION_ID);
        if (!TextUtils.equals(sessionId, mSessionId)) {
            return;
        }
        String msgId = intent.getStringExtra(ChatManager.EXTRA_MSG_ID);
        switch (intent.getAction()) {
            case ChatManager.ACTION_MESSAGE_RECEIVED:
            case ChatManager.ACTION_MESSAGE_SYNCED: {
                Object message = intent.getSerializableExtra(ChatManager.EXTRA_MESSAGE);
                if (message instanceof CTNMessage && acceptsMessage((CTNMessage) message)) {
                    receiveChatMessage((CTNMessage) message);
                } else if (message instanceof CTNMessage) {
                    showStoredMessage(sessionId, ((CTNMessage) message).getMsgId());
                }
                break;
            }
            case ChatManager.ACTION_SEND_RESP: {
                int code = intent.getIntExtra(ChatManager.EXTRA_CODE, -1);
                mBaseView.changeChatMessageStatus(msgId, sessionId, code == 0 ? 1 : 2);
                break;
            }
            case ChatManager.ACTION_MESSAGE_DELETED:
                mBaseView.deleteChatMessage(msgId);
                break;
            case ChatManager.ACTION_OPERATE_RESP:
                showStoredMessage(sessionId, msgId);
                break;
            default:
                break;
        }
    }

    /**
     * 页面上的一条消息换成存储里的样子；存储里没有了或是对方撤回的（列表里都不显示）就去掉。
     * 是一条回复时，被回复的消息也换成存储里的样子（回复数随之变了）
     */
    protected void showStoredMessage(String sessionId, String msgId) {
        CTNMessage stored = ChatDBManager.getMessage(sessionId, msgId);
        if (stored == null || stored.getStatus() == 2 && stored.isMyMsg() < 1) {
            mBaseView.deleteChatMessage(msgId);
        } else {
            mBaseView.updateChatMessage(stored);
        }
        if (stored != null && !TextUtils.isEmpty(stored.getParentMsgId())) {
            showStoredMessage(sessionId, stored.getParentMsgId());
        }
    }

    /**
     * 这条本会话的消息是否属于本页的列表：会话中的消息（不含回复）
     */
    protected boolean acceptsMessage(CTNMessage message) {
        return TextUtils.isEmpty(message.getParentMsgId());
    }

    @Override
    public void receiveChatMessage(CTNMessage msg) {
        if (mBaseView != null && msg != null) {
            mBaseView.receiveChatMessage(msg);
            syncSessionStatus(mSessionId);
        }
    }

    // ---------------------------------------------------------------- 载入与翻页

    /**
     * 载入最新一页；页面带着要定位的消息（chatMsgId）时停在那条
     */
    @Override
    public void initChatMessages(String tMitExtendAttribute) {
        if (mBaseView == null) {
            return;
        }
        mNoMoreOlder = false;
        List<CTNMessage> messages = loadOlder(null);
        String locationMsgId = mBaseView.getLocationMsgId();
        if (!TextUtils.isEmpty(locationMsgId)) {
            while (indexOf(messages, locationMsgId) < 0 && !mNoMoreOlder) {
                List<CTNMessage> older = loadOlder(messages.isEmpty() ? null : messages.get(0).getMsgId());
                if (older.isEmpty()) {
                    break;
                }
                messages.addAll(0, older);
            }
            mBaseView.showLocationMessages(messages, locationMsgId);
        } else {
            mBaseView.showMessages(messages);
        }
        syncSessionStatus(mSessionId);
    }

    private static int indexOf(List<CTNMessage> messages, String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getMsgId(), msgId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 比 anchorMsgId 更早的一页（anchor 为空时为最新一页），从旧到新；子类可换成回复、话题的列表
     */
    protected List<CTNMessage> loadOlder(String anchorMsgId) {
        List<CTNMessage> page = TextUtils.isEmpty(mSessionId) ? null
                : ChatDBManager.getMessages(mSessionId, anchorMsgId, PAGE_SIZE, true);
        List<CTNMessage> result = new ArrayList<>();
        if (page != null) {
            for (CTNMessage message : page) {
                if (message != null && !TextUtils.equals(message.getMsgId(), anchorMsgId)) {
                    result.add(message);
                }
            }
        }
        if (result.size() < PAGE_SIZE) {
            mNoMoreOlder = true;
        }
        return result;
    }

    /**
     * 往前翻一页：chatId 为列表中最早一条消息的 id
     */
    @Override
    public void getPullDownChatMessages(String chatId, int sequence) {
        if (mBaseView == null || TextUtils.isEmpty(chatId) || mNoMoreOlder) {
            return;
        }
        List<CTNMessage> older = loadOlder(chatId);
        if (!older.isEmpty()) {
            mBaseView.showPullDownMessages(older, older.size());
        }
    }

    /**
     * 往后翻：chatId 为列表中最新一条消息的 id，补上它之后的消息
     */
    @Override
    public void getPullUpChatMessages(String chatId, int sequence) {
        if (mBaseView == null || TextUtils.isEmpty(mSessionId)) {
            return;
        }
        List<CTNMessage> newer = NativeApiServices.ChatServer.getMessageList(mSessionId, chatId, PAGE_SIZE, false);
        if (newer != null && !newer.isEmpty()) {
            mBaseView.showPullUpMessages(newer, newer.size());
        }
    }

    /**
     * 最新的 step 条消息中序号大于 sequence 的（未读的）
     */
    @Override
    public List<CTNMessage> getUnReadMessagesByCount(long sequence, int step) {
        List<CTNMessage> result = new ArrayList<>();
        List<CTNMessage> page = TextUtils.isEmpty(mSessionId) ? null
                : ChatDBManager.getMessages(mSessionId, null, Math.max(step, 1), true);
        if (page != null) {
            for (CTNMessage message : page) {
                if (message.getSeqId() > sequence) {
                    result.add(message);
                }
            }
        }
        return result;
    }

    @Override
    public void onUnReadMessagesClickListener(CTNMessage ctnMessage, int count) {
        if (mBaseView != null) {
            long seq = ctnMessage == null ? 0 : ctnMessage.getSeqId();
            mBaseView.scrollUnReadMessages(getUnReadMessagesByCount(seq, count));
        }
    }

    @Override
    public void syncSessionStatus(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            NativeApiServices.ChatServer.clearUnreadCount(chatId);
        }
    }

    @Override
    public void showNewMessageCount() {
        if (mBaseView != null) {
            mBaseView.showNewMessageCount();
        }
    }

    @Override
    public boolean changeListMode(boolean list) {
        if (mBaseView != null) {
            mBaseView.setListViewMode(list);
        }
        return list;
    }

    /**
     * 把刚发出的消息放进列表（外层 ChatPresenter 发送之后调用）
     */
    public void onMessagesSent(List<CTNMessage> messages) {
        if (mBaseView != null && messages != null && !messages.isEmpty()) {
            mBaseView.addChatMessages(messages);
        }
    }

    // ---------------------------------------------------------------- 消息上的操作

    @Override
    public void onReSendChatMessage(CTNMessage message) {
        if (message == null || mBaseView == null) {
            return;
        }
        ChatDBManager.deleteMessage(message.getSessionId(), message.getMsgId());
        mBaseView.deleteChatMessage(message);
        onMessagesSent(mMessageSender.sendMessage(message));
    }

    @Override
    public void onDeleteMessage(CTNMessage message) {
        if (message == null) {
            return;
        }
        ChatDBManager.deleteMessage(message.getSessionId(), message.getMsgId());
        if (mBaseView != null) {
            mBaseView.deleteChatMessage(message);
        }
    }

    @Override
    public void onRevokeMessage(CTNMessage message) {
        if (message == null || message.isMyMsg() <= 0) {
            return;
        }
        mMessageSender.sendRevokeMessage(message);
        CTNMessage stored = ChatDBManager.getMessage(message.getSessionId(), message.getMsgId());
        if (stored != null && mBaseView != null) {
            mBaseView.updateChatMessage(stored);
        }
    }

    /**
     * 复制文字消息到剪贴板
     */
    @Override
    public void onCopyChatMessage(CTNMessage message) {
        if (message == null || !(message.getMsgBody() instanceof CommonBody.TextBody) || mContext == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("message", ((CommonBody.TextBody) message.getMsgBody()).getText()));
            ToastUtil.showTextViewPrompt("已复制");
        }
    }

    /**
     * 打开这条消息的回复页
     */
    @Override
    public void onReplyMessage(CTNMessage message) {
        if (message == null || mContext == null) {
            return;
        }
        String sessionId = TextUtils.isEmpty(message.getSessionId()) ? mSessionId : message.getSessionId();
        MessageModel.getInstance().openChatReplyFragment(mContext, mMyTmail, mTalkerTmail, mChatType, sessionId,
                message.getMsgId(), 0);
    }

    /**
     * 转发：打开选择接收者的页面
     */
    @Override
    public void onRelayMessage(CTNMessage message) {
        if (message == null || mContext == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ChatRelayAndShareFragment.KEY_MY_TMAIL, mMyTmail);
        bundle.putSerializable(ChatRelayAndShareFragment.KEY_MESSAGE, message);
        bundle.putString(ChatRelayAndShareFragment.KEY_SEND_TYPE, ChatRelayAndShareFragment.SendType.RELAY.name());
        MessageModel.getInstance().openSingleFragment(mContext, "", bundle, ChatRelayAndShareFragment.class);
    }

    @Override
    public void onCollectMessage(CTNMessage message) {
        if (message == null) {
            return;
        }
        String content = ChatDBManager.getAbstractText(message);
        MessageModel.getInstance().addCollection(mMyTmail, message.getMsgId(), String.valueOf(message.getContentType()),
                message.getContent(), message.getFrom(), content, mSessionId, new Resolve<rx.Observable<String>>() {
                    @Override
                    public void call(rx.Observable<String> result) {
                        ToastUtil.showTextViewPrompt("已收藏");
                    }
                }, new com.solbeto.router.Reject() {
                    @Override
                    public void call(Exception e) {
                        ToastUtil.showTextViewPrompt("收藏失败");
                    }
                });
    }

    @Override
    public void onCancelDownloadFile(CTNMessage message) {
        String url = remoteOf(message == null ? null : message.getMsgBody());
        int id = TextUtils.isEmpty(url) ? -1 : ICloudManager.getInstance().getDownLoadIdentifier(url);
        if (id != -1) {
            ICloudManager.getInstance().cancel(String.valueOf(id), null);
        }
    }

    @Override
    public void onCancelSendFile(CTNMessage message) {
        String path = localOf(message == null ? null : message.getMsgBody());
        int id = TextUtils.isEmpty(path) ? -1 : ICloudManager.getInstance().getUploadIdentifier(path);
        if (id != -1) {
            ICloudManager.getInstance().cancel(String.valueOf(id), null);
        }
    }

    static String remoteOf(MessageBody body) {
        if (body instanceof CommonBody.FileBody) {
            return ((CommonBody.FileBody) body).getUrl();
        } else if (body instanceof CommonBody.VideoBody) {
            return ((CommonBody.VideoBody) body).getVideoUrl();
        } else if (body instanceof CommonBody.MediaBody) {
            return ((CommonBody.MediaBody) body).getUrl();
        }
        return null;
    }

    static String localOf(MessageBody body) {
        if (body instanceof CommonBody.FileBody) {
            return ((CommonBody.FileBody) body).getLocalPath();
        } else if (body instanceof CommonBody.VideoBody) {
            return ((CommonBody.VideoBody) body).getVideoLocalPath();
        } else if (body instanceof CommonBody.ImageBody) {
            return ((CommonBody.ImageBody) body).getImagePath();
        } else if (body instanceof CommonBody.GifBody) {
            return ((CommonBody.GifBody) body).getLocalPath();
        }
        return null;
    }

    @Override
    public void onGoFileShow(CTNMessage message) {
        if (message != null && mContext != null) {
            new ChatModel().openFilePreviewActivity(mContext, message);
        }
    }

    /**
     * 放一条语音；正在放的这条再点一下即停
     */
    @Override
    public void onPlayVoice(CTNMessage message) {
        if (message == null || !(message.getMsgBody() instanceof CommonBody.VoiceBody)) {
            return;
        }
        boolean same = TextUtils.equals(mPlayingMsgId, message.getMsgId());
        stopVoice();
        if (same) {
            return;
        }
        String path = ((CommonBody.VoiceBody) message.getMsgBody()).getLocalPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            ToastUtil.showTextViewPrompt("语音文件不存在");
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            mPlayingMsgId = message.getMsgId();
            if (mBaseView != null) {
                mBaseView.getVoiceMessageMsgId(mPlayingMsgId);
            }
        } catch (Exception e) {
            IMLog.log_e(TAG, e, "play voice failed");
            stopVoice();
        }
    }

    private void stopVoice() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // 还没开始
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mEarpiece && mContext != null) {
            AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                audio.setMode(AudioManager.MODE_NORMAL);
                audio.setSpeakerphoneOn(true);
            }
        }
        mEarpiece = false;
        if (mPlayingMsgId != null) {
            mPlayingMsgId = null;
            if (mBaseView != null) {
                mBaseView.stopVoicePlay();
            }
        }
    }

    /**
     * 放语音时贴近耳朵（距离传感器）改从听筒放
     */
    @Override
    public void registerSensor() {
        if (mContext == null || mSensorListener != null) {
            return;
        }
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximity == null) {
            return;
        }
        final AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (audio == null || mPlayer == null || event.values.length == 0) {
                    return;
                }
                boolean near = event.values[0] < event.sensor.getMaximumRange();
                audio.setMode(near ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
                mEarpiece = near;
                audio.setSpeakerphoneOn(!near);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorManager.registerListener(mSensorListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void unRegisterSensor() {
        if (mSensorManager != null && mSensorListener != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
        mSensorListener = null;
    }

    @Override
    public void setOnPause() {
        stopVoice();
    }

    @Override
    public void onGoBigImg(View view, CTNMessage message) {
        if (message == null) {
            return;
        }
        List<CTNMessage> images = new ArrayList<>();
        int index = 0;
        List<CTNMessage> shown = mBaseView == null ? Collections.singletonList(message) : mBaseView.getShownMessages();
        for (CTNMessage shownMessage : shown) {
            MessageBody body = shownMessage.getMsgBody();
            if (body instanceof CommonBody.ImageBody || body instanceof CommonBody.GifBody) {
                if (TextUtils.equals(shownMessage.getMsgId(), message.getMsgId())) {
                    index = images.size();
                }
                images.add(shownMessage);
            }
        }
        if (images.isEmpty()) {
            images.add(message);
        }
        showPreview(view, images, index);
    }

    @Override
    public void onGoTopicImg(View view, String fileId, List<CTNMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        int index = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getMsgId(), fileId)) {
                index = i;
            }
        }
        showPreview(view, messages, index);
    }

    private void showPreview(View anchor, List<CTNMessage> messages, int index) {
        Activity activity = anchor != null ? ChatUtils.getActivity(anchor) : mContext;
        ChatPhotoPreviewViewer viewer = ChatPhotoPreviewViewer.addToWindow(activity == null ? mContext : activity);
        if (viewer == null) {
            return;
        }
        viewer.setDataList(messages, index);
    }

    @Override
    public void onVideoDisplay(CTNMessage message, View refreshView, boolean asFile) {
        onGoVideoPlay(message, refreshView, asFile);
    }

    /**
     * 看视频：asFile 时按文件打开（文件预览），否则在预览层中播放
     */
    @Override
    public void onGoVideoPlay(CTNMessage message, View refreshView, boolean asFile) {
        if (message == null) {
            return;
        }
        if (asFile) {
            onGoFileShow(message);
        } else {
            showPreview(refreshView, Collections.singletonList(message), 0);
        }
    }

    @Override
    public void updateMessageUploadProgress(CTNMessage body, int progress) {
        if (body != null && mBaseView != null) {
            if (body.getMsgBody() instanceof CommonBody.FileBody) {
                ((CommonBody.FileBody) body.getMsgBody()).setProgress(progress);
            }
            mBaseView.updateChatMessage(body);
        }
    }

    /**
     * 看一条阅后即焚消息：在单独的页面显示，随即从会话中删除
     */
    @Override
    public void onShowBurnMessage(CTNMessage message) {
        if (message == null || mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, ChatBurnActivity.class);
        intent.putExtra("chatMsg", message);
        mContext.startActivity(intent);
        mChatBaseModel.burnMessage(message);
        if (mBaseView != null) {
            mBaseView.deleteChatMessage(message);
        }
    }

    /**
     * 看名片：cardUserId 为对方地址，fromId 为名片内容（vCard），没有时用联系人的
     */
    @Override
    public void onGoCardDetail(String cardUserId, String fromId, CdtpContact fromCard, boolean isEncounter) {
        if (mContext == null || TextUtils.isEmpty(cardUserId)) {
            return;
        }
        CdtpContact contact = fromCard != null ? fromCard : ContactManager.getInstance().getContact(cardUserId, mMyTmail);
        ChatReaderBean bean = new ChatReaderBean();
        bean.setMyTemail(mMyTmail);
        bean.setTargetTmail(cardUserId);
        bean.setCardid(-1);
        bean.setCdtpContact(contact);
        bean.setVcardInfo(!TextUtils.isEmpty(fromId) ? fromId : contact != null ? contact.getCardContent() : "");
        bean.setEdit(false);
        bean.setIsmSelf(false);
        MessageModel.getInstance().openVcardReader(mContext, bean, null);
    }

    /**
     * 点文字消息：其中有网址时打开第一个
     */
    @Override
    public void onGoUrl(CTNMessage message) {
        if (message == null || !(message.getMsgBody() instanceof CommonBody.TextBody) || mContext == null) {
            return;
        }
        String text = ((CommonBody.TextBody) message.getMsgBody()).getText();
        Matcher matcher = Patterns.WEB_URL.matcher(text == null ? "" : text);
        if (matcher.find()) {
            onGoToonProtocal(matcher.group());
        }
    }

    @Override
    public void onGoToonProtocal(String url) {
        if (mContext == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!MessageModel.getInstance().openToonProtocal(mContext, mMyTmail, url, mTalkerTmail)) {
            MessageModel.getInstance().openUri(mContext, url);
        }
    }

    @Override
    public void onGoLocation(CTNMessage message) {
        if (message != null && message.getMsgBody() instanceof CommonBody.LocationBody && mContext != null) {
            CommonBody.LocationBody body = (CommonBody.LocationBody) message.getMsgBody();
            MessageModel.getInstance().openMapShowActivity(mContext, body.getTitle(), body.getLat(), body.getLon());
        }
    }

    /**
     * 长按消息：复制（文字）、转发、回复、删除、撤回（我发出且已送达的）
     */
    @Override
    public void onMessageLongClick(final CTNMessage message) {
        if (message == null || mContext == null) {
            return;
        }
        if (mBaseView != null) {
            mBaseView.showOperateMessageDialog();
        }
        final List<String> items = operationsOf(message);
        MessageModel.getInstance().showOperateDialog(mContext, items, null, 1, false, new Resolve<Integer>() {
            @Override
            public void call(Integer position) {
                if (position != null && position >= 0 && position < items.size()) {
                    onOperation(items.get(position), message);
                }
            }
        });
    }

    /**
     * 一条消息可做的操作
     */
    List<String> operationsOf(CTNMessage message) {
        List<String> items = new ArrayList<>();
        if (message.getMsgBody() instanceof CommonBody.TextBody) {
            items.add(OP_COPY);
        }
        if (message.getMsgType() != 1) {
            items.add(OP_RELAY);
        }
        if (mChatType != 2 && TextUtils.isEmpty(message.getParentMsgId())) {
            items.add(OP_REPLY);
        }
        items.add(OP_DELETE);
        if (message.isMyMsg() > 0 && message.getSendStatus() == 1 && message.getStatus() != 2) {
            items.add(OP_REVOKE);
        }
        return items;
    }

    static final String OP_COPY = "复制";
    static final String OP_RELAY = "转发";
    static final String OP_REPLY = "回复";
    static final String OP_DELETE = "删除";
    static final String OP_REVOKE = "撤回";

    void onOperation(String operation, CTNMessage message) {
        switch (operation) {
            case OP_COPY:
                onCopyChatMessage(message);
                break;
            case OP_RELAY:
                onRelayMessage(message);
                break;
            case OP_REPLY:
                onReplyMessage(message);
                break;
            case OP_DELETE:
                onDeleteMessage(message);
                break;
            case OP_REVOKE:
                onRevokeMessage(message);
                break;
            default:
                break;
        }
    }

    /**
     * 连点消息：有回复的打开回复页，否则与长按相同
     */
    @Override
    public void onMessageManyClick(CTNMessage ctnMessage) {
        if (ctnMessage != null && ctnMessage.getReplyCount() > 0) {
            onReplyMessage(ctnMessage);
        } else {
            onMessageLongClick(ctnMessage);
        }
    }

    /**
     * 加好友的通知：接受即把对方存为联系人（交换名片），拒绝即把对方加入黑名单
     */
    @Override
    public void handRelationAction(NoticeBody bodyEntity, boolean accept) {
        if (TextUtils.isEmpty(mMyTmail) || TextUtils.isEmpty(mTalkerTmail)) {
            return;
        }
        if (accept) {
            List<CdtpCard> cards = ContactManager.getInstance().getMyCardsOfTmail(mMyTmail);
            if (cards == null || cards.isEmpty()) {
                ToastUtil.showTextViewPrompt("没有发现名片");
                return;
            }
            mSubscription.add(TmailModel.getInstance().createContact(mMyTmail, mTalkerTmail, cards.get(0), null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showTextViewPrompt("添加联系人失败");
                        }

                        @Override
                        public void onNext(String s) {
                            ToastUtil.showTextViewPrompt("添加联系人成功");
                        }
                    }));
        } else {
            mSubscription.add(TmailModel.getInstance().setBlackStatus(mMyTmail, mTalkerTmail, mSessionId, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CdtpContact>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showTextViewPrompt("设置失败");
                        }

                        @Override
                        public void onNext(CdtpContact contact) {
                        }
                    }));
        }
    }

    /**
     * 长按头像：把对方交给子类（群聊里 @ 他）
     */
    @Override
    public void onMessageHeadLongClick(String fromId) {
        if (TextUtils.isEmpty(fromId)) {
            return;
        }
        TmailDetail detail = new TmailDetail();
        detail.setTmail(fromId);
        detail.setNickname(ChatUtils.getTmailRemark(mMyTmail, fromId));
        getTmailDetailByMessageHeadLongClick(detail);
    }

    protected void getTmailDetailByMessageHeadLongClick(TmailDetail tmailDetail) {
        if (tmailDetail != null && mChatFragment != null) {
            mChatFragment.insertAtFeed("@" + tmailDetail.getNickname());
        }
    }

    @Override
    public void onStickMessage(CTNMessage messageBody, boolean mCancelStick) {
        if (mBaseView != null) {
            mBaseView.updateStickMsgView(messageBody, !mCancelStick);
        }
    }

    // ---------------------------------------------------------------- 通话

    @Override
    public void openVideoCall() {
        handleVideoCall();
    }

    /**
     * 发起通话前的准备（子类弹出视频、语音的选择）
     */
    public void handleVideoCall() {
        if (mChatFragment != null) {
            mChatFragment.hidePanel();
        }
    }

    /**
     * 发起通话：发出通话邀请消息（1 视频、2 语音，频道 id 新生成）
     */
    public void openVideoCall(boolean videoCall) {
        onMessagesSent(mMessageSender.sendCallVideo(videoCall ? 1 : 2, UUID.randomUUID().toString()));
    }

    /**
     * 通话消息（挂断后的记录）：放进列表
     */
    @Override
    public void onSendVideoCall(CTNMessage bean) {
        if (bean != null && mBaseView != null) {
            mBaseView.addChatMessage(bean);
        }
    }

    // ---------------------------------------------------------------- 标题栏与结果

    /**
     * 标题栏右边的设置按钮
     */
    public void onNormalIconClick() {
        if (mContext != null) {
            new ChatModel().openChatSettingActivity(mContext, mChatType, mMyTmail, mTalkerTmail, mSessionId, null);
        }
    }

    /**
     * 点标题
     */
    public void onNormalTitleClick() {
        if (mBaseView != null) {
            mBaseView.listViewToBottom();
        }
    }

    /**
     * 从打开的页面带回的结果
     */
    public void onFragmentResult(String action, Object data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 我的地址变了（账号切换）
     */
    public void onAddressChange() {
    }

    @Override
    public InnerChatPresenter getInnerChatPresenter() {
        return this;
    }

    @Override
    public void onDestroyPresenter() {
        stopVoice();
        unRegisterSensor();
        if (mSubscription != null) {
            mSubscription.clear();
        }
        if (!TextUtils.isEmpty(mSessionId)) {
            NativeApiServices.ChatServer.quitSession(mSessionId);
        }
        mBaseView = null;
    }
}
