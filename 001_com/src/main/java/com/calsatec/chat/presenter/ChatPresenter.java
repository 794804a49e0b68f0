/*
 * Outer presenter of the chat page. It picks the message-area fragment by chat type and later
 * receives that area's presenter. Every input-bar action is turned into messages through a
 * MessageSender and the result is handed to the inner presenter's onMessagesSent. Mentions live in
 * mAtFeeds, which is filled by member selection, pruned on text changes, read at send time and
 * kept across recreation. Results from the camera, gallery, map, file picker and card picker are
 * handled here, and any other result goes to the inner presenter. Actions that need permissions
 * set a request type first, so a later grant can re-run them.
 */
package com.calsatec.chat.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;

import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.contract.ChatContract;
import com.calsatec.chat.interfaces.InnerChatPresenter;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.chat.utils.MessageSender;
import com.calsatec.chat.utils.video.PhotoRecorderActivity;
import com.calsatec.chat.view.ChatChooseFileFragment;
import com.calsatec.chat.view.ChatFragment;
import com.calsatec.chat.view.ChatGroupFragment;
import com.calsatec.chat.view.ChatGroupNoticeFragment;
import com.calsatec.chat.view.ChatReplyFragment;
import com.calsatec.chat.view.ChatSingleFragment;
import com.calsatec.chat.view.ChatTopicFragment;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.notification.selectvcard.singlechatselectvcard.TmailSingleChatSelectMyVcardFragment;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.Feed;
import com.email.t.message.R;
import com.solbeto.router.Resolve;
import com.syvero.panel.bean.EmojiItem;
import com.syvero.panel.bean.ItemApp;
import com.syvero.panel.bean.TNPNoticeMenu;
import com.syvero.tmstore.bean.PluginMapLocationBean;
import com.syvero.toon.photo.gallery.GalleryActivity;
import com.syvero.toon.photo.gallery.GalleryConfig;
import com.syvero.toon.photo.gallery.entity.MediaInfo;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.tutils.TAppManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天页（{@link ChatFragment}）的 presenter：按聊天类型放入消息区（单聊、群聊、话题栏、群通知、回复），
 * 处理输入栏的全部动作——文字（含阅后即焚与 @）、语音、图片（相册、快捷发图、拍照）、小视频、表情、文件、
 * 名片、位置——用消息区 presenter 的发送者发出并把发出的消息放进列表；标题栏与返回、权限结果、页面结果也在这里分派。
 */
public class ChatPresenter implements ChatContract.Presenter {

    /**
     * Log tag.
     */
    private static final String TAG = "ChatPresenter";

    /** 相册 */
    static final int REQUEST_GALLERY = 1;
    /** 拍照与小视频（PhotoRecorderActivity） */
    static final int REQUEST_RECORDER = 2;
    /** 地图选位置 */
    static final int REQUEST_LOCATION = 1001;

    /** 确认框之后的发送：图片（ImageBody）、文件（List&lt;FileBody&gt;） */
    public static final int SEND_IMAGE = 101;
    /**
     * Together with SEND_IMAGE, these are carried by confirmation dialogs and come back as the id
     * in sendChatMsg.
     */
    public static final int SEND_FILES = 102;

    /**
     * Actions for pages opened with openSingleFragment, matched again in onFragmentResult.
     */
    static final String ACTION_CHOOSE_FILE = "CHOOSE_FILE_ACTION";
    static final String ACTION_SELECT_MY_VCARD = "select_my_vcard";
    /**
     * Bundle key under which mAtFeeds is saved and restored.
     */
    private static final String STATE_AT_FEEDS = "chat_presenter_at_feeds";

    /** 权限请求类型（与 ChatFragment 的 requestType 一致） */
    static final int PERMISSION_VOICE = 1;
    /**
     * Request types set on the view before a permission check. onPermissionGranted switches on
     * them to re-run video, photo or call actions.
     */
    static final int PERMISSION_VIDEO = 2;
    static final int PERMISSION_PHOTO = 3;
    static final int PERMISSION_AUDIO_CALL = 10;
    static final int PERMISSION_VIDEO_CALL = 11;

    private ChatContract.View mView;
    /**
     * Null when the view is not a ChatFragment. Then the address helpers return null and the
     * fallback sender gets no send info.
     */
    private final ChatFragment mChatFragment;
    private final int mChatType;
    /**
     * Only used when it is a ChatBasePresenter (see inner()).
     */
    private InnerChatPresenter mInnerPresenter;
    /**
     * Created at most once by sender() and never reset.
     */
    private MessageSender mFallbackSender;
    /** 正文中 @ 的人：键为地址（"-1" 为所有人） */
    private HashMap<String, Feed> mAtFeeds = new HashMap<>();

    public ChatPresenter(ChatContract.View view, int chatType) {
        mView = view;
        mChatFragment = view instanceof ChatFragment ? (ChatFragment) view : null;
        mChatType = chatType;
    }

    // ---------------------------------------------------------------- 消息区

    /**
     * 放入消息区：回复页，或按聊天类型（0 单聊、1 群聊、2 话题栏、50 群通知，其他按单聊）
     */
    @Override
    public void addChatFragment(boolean needAdd) {
        if (mView != null) {
            mView.addChatFragment(createChatFragment(needAdd, mChatType));
        }
    }

    /**
     * A reply page wins over the chat type. For example, (true, 1) gives ChatReplyFragment and
     * (false, 7) gives ChatSingleFragment.
     */
    static Fragment createChatFragment(boolean isReply, int chatType) {
        if (isReply) {
            return new ChatReplyFragment();
        }
        switch (chatType) {
            case 1:
                return new ChatGroupFragment();
            case 2:
                return new ChatTopicFragment();
            case 50:
                return new ChatGroupNoticeFragment();
            default:
                return new ChatSingleFragment();
        }
    }

    @Override
    public void setInnerPresenter(InnerChatPresenter chatPresenter) {
        mInnerPresenter = chatPresenter;
    }

    private ChatBasePresenter inner() {
        // Null for any other implementation, so every call that delegates to the inner presenter
        // quietly does nothing.
        return mInnerPresenter instanceof ChatBasePresenter ? (ChatBasePresenter) mInnerPresenter : null;
    }

    /**
     * 发送者：消息区 presenter 的（回复页带着被回复的消息），消息区还没建出时按本页的会话新建一个
     */
    MessageSender sender() {
        // The inner presenter's sender is preferred whenever it exists, even after a fallback was
        // built.
        ChatBasePresenter inner = inner();
        if (inner != null) {
            return inner.getMessageSender();
        }
        if (mFallbackSender == null) {
            mFallbackSender = new MessageSender();
            // Without a ChatFragment the fallback sender is returned without send info.
            if (mChatFragment != null) {
                mFallbackSender.setSendInfo(mChatType, mChatFragment.getMyTmail(), mChatFragment.getTalkerTmail());
            }
        }
        return mFallbackSender;
    }

    /**
     * Sent messages only reach the list through the inner presenter; without it they are not
     * added.
     */
    private void onSent(List<CTNMessage> messages) {
        ChatBasePresenter inner = inner();
        if (inner != null && messages != null) {
            inner.onMessagesSent(messages);
        }
    }

    private Activity activity() {
        Context context = mView == null ? null : mView.getContext();
        // Null when there is no view or its context is not an Activity, which makes the actions
        // that need an activity return early.
        return context instanceof Activity ? (Activity) context : null;
    }

    private String myTmail() {
        return mChatFragment == null ? null : mChatFragment.getMyTmail();
    }

    private String talkerTmail() {
        return mChatFragment == null ? null : mChatFragment.getTalkerTmail();
    }

    @Override
    public void setOnShow() {
        ChatBasePresenter inner = inner();
        if (inner != null) {
            // Re-syncs the inner presenter's own session each time the page is shown.
            inner.syncSessionStatus(inner.getSessionId());
        }
    }

    @Override
    public void setOnPause() {
        ChatBasePresenter inner = inner();
        if (inner != null) {
            inner.setOnPause();
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putSerializable(STATE_AT_FEEDS, mAtFeeds);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Serializable feeds = savedInstanceState == null ? null : savedInstanceState.getSerializable(STATE_AT_FEEDS);
        // A missing key or a value of another type leaves the current map in place.
        if (feeds instanceof HashMap) {
            mAtFeeds = (HashMap<String, Feed>) feeds;
        }
    }

    // ---------------------------------------------------------------- 文字

    /**
     * 发出输入框的文字与输入栏上的草稿（引用的图片、文件等）；有东西发出时返回 true
     */
    @Override
    public boolean onSendTextRequest(String content, Map<String, Object> atChatInfos) {
        return send(content, atChatInfos, false);
    }

    @Override
    public boolean onSendBurnRequest(String content, Map<String, Object> paramData) {
        return send(content, paramData, true);
    }

    /**
     * Drafts come from the cache values. A CTNMessage contributes its body, a MessageBody is used
     * as is, and anything else (or a message with a null body) is skipped.
     */
    private boolean send(String content, Map<String, Object> cache, boolean burn) {
        List<MessageBody> drafts = new ArrayList<>();
        if (cache != null) {
            for (Object value : cache.values()) {
                if (value instanceof CTNMessage && ((CTNMessage) value).getMsgBody() != null) {
                    drafts.add(((CTNMessage) value).getMsgBody());
                } else if (value instanceof MessageBody) {
                    drafts.add((MessageBody) value);
                }
            }
        }
        // Whitespace-only text counts as no text. For example, "   " with no drafts returns false
        // and sends nothing.
        boolean hasText = !TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim());
        if (!hasText && drafts.isEmpty()) {
            // Nothing was sent, so the mentions are kept for the next try.
            return false;
        }
        MessageSender sender = sender();
        List<CTNMessage> sent = new ArrayList<>();
        if (!drafts.isEmpty()) {
            // Drafts go out before the text, so they come first in the sent list.
            addAll(sent, burn ? sender.sendBurnMessagesByBody(drafts) : sender.sendMessagesByBody(drafts));
        }
        if (hasText) {
            Map<String, Feed> at = atFeedsIn(content);
            // Normal text carries only mentions still present in it. Burn text is sent with the
            // burn flag instead of a mention map.
            addAll(sent, burn ? sender.sendText(content, true) : sender.sendText(content, at));
        }
        // Mentions are cleared after every send that went out, burn or not.
        mAtFeeds.clear();
        onSent(sent);
        return true;
    }

    private static void addAll(List<CTNMessage> to, List<CTNMessage> from) {
        // A sender call that returns null adds nothing.
        if (from != null) {
            to.addAll(from);
        }
    }

    /**
     * 仍在正文中的 @
     */
    Map<String, Feed> atFeedsIn(String content) {
        // Keeps only mentions whose "@" plus title still occurs in the text. With title "X", "hi
        // @X" keeps it and "hi X" drops it.
        Map<String, Feed> result = new HashMap<>();
        for (Map.Entry<String, Feed> entry : mAtFeeds.entrySet()) {
            Feed feed = entry.getValue();
            if (feed != null && !TextUtils.isEmpty(feed.getTitle()) && content.contains("@" + feed.getTitle())) {
                result.put(entry.getKey(), feed);
            }
        }
        return result;
    }

    /**
     * 引用一段文字：放到输入栏上作草稿
     */
    @Override
    public void onTextRequest(String text) {
        if (!TextUtils.isEmpty(text) && mView != null) {
            // The sender builds the quoted-text draft that the view shows above the input.
            mView.addInputView(sender().buildInputText(text));
        }
    }

    @Override
    public void onAfterTextChanged(Editable editable) {
        // A null editable counts as empty text, which removes every mention.
        String text = editable == null ? "" : editable.toString();
        for (Iterator<Map.Entry<String, Feed>> it = mAtFeeds.entrySet().iterator(); it.hasNext(); ) {
            Feed feed = it.next().getValue();
            // The iterator's remove is used so entries can be dropped while the map is being
            // walked.
            if (feed == null || !text.contains("@" + feed.getTitle())) {
                it.remove();
            }
        }
    }

    /**
     * 群聊中输入 @：选一个成员（或所有人）插入正文
     */
    @Override
    public void onChatAtMember() {
        // Mentions only exist in group chats (type 1) and need an activity for the dialog.
        if (mChatType != 1 || activity() == null) {
            return;
        }
        final List<String> names = new ArrayList<>();
        final List<String> tmails = new ArrayList<>();
        // The first option is everyone, stored under "-1".
        names.add("所有人");
        tmails.add("-1");
        // Members are read from the local database, and the user's own address is left out.
        for (TNPGroupChatMember member : new ChatGroupMemberModel().getChatGroupMembersFromDB(myTmail(), talkerTmail())) {
            if (member == null || TextUtils.equals(member.getMemberTmail(), myTmail())) {
                continue;
            }
            names.add(ChatUtils.getTmailRemark(myTmail(), member.getMemberTmail()));
            tmails.add(member.getMemberTmail());
        }
        // names and tmails are parallel lists, so the chosen position picks the display name and
        // address from the same slot.
        MessageModel.getInstance().showOperateDialog(activity(), names, null, 1, false, new Resolve<Integer>() {
            @Override
            public void call(Integer position) {
                // A null or out-of-range position is ignored.
                if (position != null && position >= 0 && position < names.size()) {
                    onAtMemberChosen(tmails.get(position), names.get(position));
                }
            }
        });
    }

    /**
     * Keyed by address, so picking the same member again replaces the earlier entry.
     */
    void onAtMemberChosen(String tmail, String name) {
        Feed feed = new Feed();
        feed.setFeedId(tmail);
        feed.setTitle(name);
        mAtFeeds.put(tmail, feed);
        if (mView != null) {
            mView.insertAtFeed(name);
        }
    }

    /**
     * 粘贴了一张图片：放到输入栏上作草稿
     */
    @Override
    public void onChatEditCopy(String content, String type) {
        if (!TextUtils.isEmpty(content) && mView != null) {
            // A pasted image becomes a draft with width and height 0, not marked original.
            mView.addInputView(sender().buildInputImg(content, type, 0, 0, false));
        }
    }

    @Override
    public void onTagChanged(int tag) {
        ChatBasePresenter inner = inner();
        // Tag 0 leaves the list where it is. Any other tag scrolls it to the bottom.
        if (tag != 0 && inner != null && inner.mBaseView != null) {
            inner.mBaseView.listViewToBottom();
        }
    }

    // ---------------------------------------------------------------- 语音

    @Override
    public void startVoiceRecord() {
        ChatBasePresenter inner = inner();
        if (inner != null) {
            // Recording pauses the message area the same way as when the page pauses.
            inner.setOnPause();
        }
    }

    @Override
    public void stopVoiceRecord() {
        ChatBasePresenter inner = inner();
        if (inner != null && inner.mBaseView != null) {
            inner.mBaseView.deleteEmptyVoice();
        }
    }

    /**
     * 录好一段语音：按秒（四舍五入，至少 1 秒）发出
     */
    @Override
    public void onVoiceRecordSuccess(String path, long duration) {
        // A missing path or file is reported as failure type 3, which shows the generic failure
        // prompt.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            onVoiceRecordFail(3);
            return;
        }
        // Milliseconds are rounded to seconds with a minimum of 1. For example, 1499 gives 1, 1500
        // gives 2, and 200 gives 0, which is raised to 1.
        int seconds = (int) Math.max(1, (duration + 500) / 1000);
        MessageSender sender = sender();
        List<CTNMessage> sent = sender.sendVoice(path, seconds);
        sender.clearEmptyVoice();
        onSent(sent);
    }

    @Override
    public void onVoiceRecordFail(int type) {
        if (mView != null) {
            // Type 1 means too short, type 2 means cancelled, and any other value is a general
            // failure.
            mView.showTextViewPrompt(type == 1 ? "说话时间太短" : type == 2 ? "已取消发送" : "录音失败");
        }
    }

    // ---------------------------------------------------------------- 图片、视频、表情、文件、位置

    /**
     * 打开相册（最多 9 张，可带视频）
     */
    @Override
    public void onChoosePic(boolean isOriginal) {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        if (mView != null) {
            // The request type is set before the check, so a later grant of PERMISSION_PHOTO calls
            // onChoosePic again.
            mView.setRequestType(PERMISSION_PHOTO);
        }
        // If the permission still has to be requested, the gallery is not opened now.
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        // Up to 9 items, videos allowed with a limit of 5*60, and images limited to 30*1024*1024 =
        // 31457280.
        GalleryConfig config = new GalleryConfig.Build()
                .setAnimation(R.anim.push_left_in, R.anim.out_left_out)
                .setLimitPickPhoto(9)
                .setSinglePhoto(false)
                .setHasOriginalPic(true)
                .setHasVideo(true)
                .setMaxVideoTime(5 * 60)
                .setMaxImageSize(30 * 1024 * 1024)
                .build();
        // The picked media come back through onActivityResult under REQUEST_GALLERY.
        GalleryActivity.openActivity(activity, config, REQUEST_GALLERY);
    }

    /**
     * 快捷发图（最近拍的照片）：先确认
     */
    @Override
    public void onQuickSendPic(String imgPath) {
        if (TextUtils.isEmpty(imgPath) || mView == null) {
            return;
        }
        // The same path serves as thumbnail and full image, and the size is left at 0.
        MessageBody body = sender().buildChatImg(imgPath, imgPath, 0, 0, false);
        // An image body waits for the confirmation dialog, which returns through sendChatMsg with
        // SEND_IMAGE. Any other non-null body is sent at once.
        if (body instanceof CommonBody.ImageBody) {
            mView.showTipImgDialog(SEND_IMAGE, (CommonBody.ImageBody) body);
        } else if (body != null) {
            sendMsg(body);
        }
    }

    @Override
    public void onVideoRequest() {
        if (mView == null) {
            return;
        }
        mView.setRequestType(PERMISSION_VIDEO);
        // Both camera and microphone are needed. If they are missing, a grant of PERMISSION_VIDEO
        // shows the view later.
        if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            mView.showVideoView();
        }
    }

    @Override
    public void onSendGifFaceRequest(EmojiItem emoji) {
        if (emoji == null) {
            return;
        }
        onSent(sender().sendGif(emoji));
        // The GIF is also added to the common emoji list.
        MessageModel.getInstance().addCommonEmojiItem(emoji);
    }

    @Override
    public void onSendAppRequest(ItemApp content) {
        // 应用项不带可发送的内容，这里只记一条日志
        IMLog.log_i(TAG, "app item chosen: " + content);
    }

    /**
     * 功能面板的菜单：带网址的打开网址，否则按标题打开位置、文件、名片的选择页
     */
    @Override
    public void onFunctionRequest(String pkgId, String functionId, TNPNoticeMenu menu) {
        Activity activity = activity();
        if (menu == null || activity == null) {
            return;
        }
        String myTmail = myTmail();
        // A menu with a URL is always opened as a link, before any title matching.
        if (!TextUtils.isEmpty(menu.getUrl())) {
            MessageModel.getInstance().openToonProtocal(activity, myTmail, menu.getUrl(), talkerTmail());
            return;
        }
        String title = menu.getTitle();
        // Titles are compared with string resources, so the match follows the current language.
        if (TextUtils.equals(title, activity.getString(R.string.input_func_local))) {
            // The chosen place comes back in onActivityResult under REQUEST_LOCATION.
            MessageModel.getInstance().openLocationMapForAnim(activity, 4, R.anim.push_left_in, 0, 0, R.anim.out_left_out,
                    REQUEST_LOCATION);
        } else if (TextUtils.equals(title, activity.getString(R.string.input_func_file))) {
            // The chosen files come back in onFragmentResult under ACTION_CHOOSE_FILE.
            MessageModel.getInstance().openSingleFragment(activity, null, ACTION_CHOOSE_FILE, null, ChatChooseFileFragment.class);
        } else if (TextUtils.equals(title, activity.getString(R.string.input_func_card))) {
            Bundle bundle = new Bundle();
            // The card picker gets the user's own address under "tmail".
            bundle.putString("tmail", myTmail);
            MessageModel.getInstance().openSingleFragment(activity, "", ACTION_SELECT_MY_VCARD, bundle,
                    TmailSingleChatSelectMyVcardFragment.class);
        }
    }

    /**
     * 确认框确认之后的发送
     */
    @Override
    @SuppressWarnings("unchecked")
    public void sendChatMsg(int sendChatMsgId, Object messageBean) {
        MessageSender sender = sender();
        // The id and the object type must agree. For example, SEND_IMAGE with a body that is not
        // an image falls through to sendMsg, and SEND_FILES with a non-list object sends nothing
        // unless it is a MessageBody.
        if (sendChatMsgId == SEND_IMAGE && messageBean instanceof CommonBody.ImageBody) {
            CommonBody.ImageBody image = (CommonBody.ImageBody) messageBean;
            onSent(sender.sendImg(image.getImagePath(), image.getBigImagePath(), image.getW(), image.getH(), image.isOriginal()));
        } else if (sendChatMsgId == SEND_FILES && messageBean instanceof List) {
            onSent(sender.sendFiles((List<CommonBody.FileBody>) messageBean));
        } else if (messageBean instanceof MessageBody) {
            sendMsg((MessageBody) messageBean);
        }
    }

    @Override
    public void sendMsg(MessageBody message) {
        if (message != null) {
            // A single body is wrapped so it goes through the same batch call as drafts.
            onSent(sender().sendMessagesByBody(Collections.singletonList(message)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Camera, gallery and map results end here whether they succeeded or not. Only other
        // request codes reach the inner presenter.
        if (requestCode == REQUEST_RECORDER) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                onRecorderResult(intent);
            }
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                onGalleryResult(intent);
            }
            return;
        }
        if (requestCode == REQUEST_LOCATION) {
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                // The first PluginMapLocationBean found among the extras is sent, whatever key it
                // is under.
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    if (value instanceof PluginMapLocationBean) {
                        onSent(sender().sendLocation((PluginMapLocationBean) value));
                        break;
                    }
                }
            }
            return;
        }
        ChatBasePresenter inner = inner();
        if (inner != null) {
            inner.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 拍照（record_type 2）或小视频（record_type 1）的结果
     */
    void onRecorderResult(Intent data) {
        // A missing record_type reads as -1, which matches neither branch, so nothing is sent.
        int recordType = data.getIntExtra("record_type", -1);
        MessageSender sender = sender();
        if (recordType == PhotoRecorderActivity.RECORD_TYPE_VIDEO) {
            String path = data.getStringExtra("video_path");
            // A video needs an existing file with length above 0. Otherwise a permission hint is
            // shown.
            if (TextUtils.isEmpty(path) || !new File(path).isFile() || new File(path).length() <= 0) {
                showPrompt(R.string.camera_record_fail_check_permission);
                return;
            }
            // Duration, width and height default to 0 when they are absent.
            onSent(sender.sendVideo(path, data.getIntExtra("duration", 0), data.getIntExtra("width", 0),
                    data.getIntExtra("height", 0)));
        } else if (recordType == PhotoRecorderActivity.RECORD_TYPE_PHOTO) {
            String path = data.getStringExtra("camera_path");
            if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                showPrompt(R.string.chat_camera_take_fail);
                return;
            }
            // A photo is sent with the same path for both sizes, size 0, not original.
            onSent(sender.sendImg(path, path, 0, 0, false));
        }
    }

    private void onGalleryResult(Intent data) {
        boolean isOriginal = data.getBooleanExtra("IS_ORIGINAL", false);
        List<MediaInfo> media = data.getParcelableArrayListExtra("MEDIA_INFO");
        if (media == null) {
            return;
        }
        List<String> images = new ArrayList<>();
        List<MediaInfo> videos = new ArrayList<>();
        for (MediaInfo info : media) {
            // Items without a path, whose file is missing, or without a MIME type are skipped.
            if (info == null || TextUtils.isEmpty(info.getPath()) || !new File(info.getPath()).exists()
                    || TextUtils.isEmpty(info.getMimeType())) {
                continue;
            }
            if (info.getMimeType().startsWith("image")) {
                images.add(info.getPath());
            } else if (info.getMimeType().startsWith("video")) {
                videos.add(info);
            }
        }
        MessageSender sender = sender();
        List<CTNMessage> sent = new ArrayList<>();
        if (!images.isEmpty()) {
            // All images go in one batch with the original flag, before any video, whatever the
            // pick order.
            addAll(sent, sender.sendImgs(images, isOriginal));
        }
        for (MediaInfo video : videos) {
            // Gallery videos are sent one by one with duration 0 and their own width and height.
            addAll(sent, sender.sendVideo(video.getPath(), 0, video.getWidth(), video.getHeight()));
        }
        onSent(sent);
    }

    private void showPrompt(int resId) {
        Context context = mView == null ? null : mView.getContext();
        if (context != null && mView != null) {
            mView.showTextViewPrompt(context.getString(resId));
        }
    }

    /**
     * 打开的页面带回的结果：选好的文件（移动网络下先确认）、我的名片；其他交给消息区
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onFragmentResult(String requestString, Object obj) {
        if (ACTION_CHOOSE_FILE.equals(requestString)) {
            // A result that is not a list, or an empty one, is dropped.
            if (obj instanceof List && !((List) obj).isEmpty()) {
                List<CommonBody.FileBody> files = (List<CommonBody.FileBody>) obj;
                // On a mobile network the files wait for a dialog carrying SEND_FILES and return
                // through sendChatMsg. Otherwise they are sent straight away.
                if (NetWorkUtils.isMOBILE(TAppManager.getContext()) && mView != null && mView.getContext() != null) {
                    mView.showNoTitleDialog(mView.getContext().getString(R.string.chat_no_wifi_tips), SEND_FILES, files);
                } else {
                    sendChatMsg(SEND_FILES, files);
                }
            }
            return;
        }
        if (ACTION_SELECT_MY_VCARD.equals(requestString)) {
            if (obj instanceof CdtpCard) {
                // Only a CdtpCard result is sent as a card.
                onSent(sender().sendCard((CdtpCard) obj));
            }
            return;
        }
        ChatBasePresenter inner = inner();
        if (inner != null) {
            inner.onFragmentResult(requestString, obj);
        }
    }

    @Override
    public void addCommonDefaultEmoji() {
        MessageModel.getInstance().addCommonDefaultEmojis();
    }

    @Override
    public void downLoadEmoji() {
        MessageModel.getInstance().downloadEmoji();
    }

    // ---------------------------------------------------------------- 标题栏、返回、权限

    @Override
    public void onNormalIconClick() {
        ChatBasePresenter inner = inner();
        if (inner != null) {
            inner.onNormalIconClick();
        }
    }

    @Override
    public void onNavigationRightClick() {
        // The right navigation button acts like the title-bar icon.
        onNormalIconClick();
    }

    @Override
    public void onNavigationTitleClick() {
        ChatBasePresenter inner = inner();
        if (inner != null) {
            // Each message-area presenter decides what a title click does.
            // ChatGroupNoticePresenter, for example, opens its popup.
            inner.onNormalTitleClick();
        }
    }

    /**
     * 点了输入栏上方的辅助条：收起输入面板
     */
    @Override
    public void onHelperAction(int requestCode, int helperAction, String params, String params2) {
        if (mView != null) {
            // All the helper-bar parameters are ignored.
            mView.hideInputControl();
        }
    }

    /**
     * 返回：type 2（从通知等处直接进入）时回到主页并关掉本页，其他交给页面自己返回
     */
    @Override
    public boolean onBackPress(int type) {
        Activity activity = activity();
        // Type 2 opens the main screen and finishes the activity. Any other type, or no activity,
        // returns false so the page handles back itself.
        if (type == 2 && activity != null) {
            MessageModel.getInstance().openMainActivity(activity);
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * 有这些权限时返回 true，否则发起申请并返回 false（结果经 onPermissionGranted/Denied 回来）
     */
    @Override
    public boolean hasPermission(String... permissions) {
        BaseTitleFragment fragment = mView == null ? null : mView.getCurFragment();
        if (fragment == null) {
            // Without a current fragment it returns false and requests nothing, so the caller's
            // action stops.
            return false;
        }
        // An empty or null permission list counts as granted.
        if (permissions == null || permissions.length == 0 || fragment.hasPermission(permissions)) {
            return true;
        }
        fragment.requestPermissions(permissions);
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissions) {
        // A grant re-runs the action its request type stands for. Any other request type does
        // nothing.
        switch (requestCode) {
            case PERMISSION_VIDEO:
                if (mView != null) {
                    mView.showVideoView();
                }
                break;
            case PERMISSION_PHOTO:
                onChoosePic(false);
                break;
            case PERMISSION_AUDIO_CALL:
            case PERMISSION_VIDEO_CALL:
                ChatBasePresenter inner = inner();
                if (inner != null) {
                    // Audio and video calls share one branch, told apart by whether the code is
                    // PERMISSION_VIDEO_CALL.
                    inner.openVideoCall(requestCode == PERMISSION_VIDEO_CALL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        // Any positive request code gets the same denial prompt.
        if (mView != null && requestCode > 0) {
            mView.showTextViewPrompt("没有权限，请在设置中打开");
        }
    }

    @Override
    public void onDestroyPresenter() {
        // Mentions, the inner presenter and the view are released, while the fallback sender and
        // mChatFragment stay referenced.
        mAtFeeds.clear();
        mInnerPresenter = null;
        mView = null;
    }
}
