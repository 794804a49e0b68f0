/*
 * Builds outgoing chat messages from content bodies (text, images, voice, cards, locations, emoji,
 * video, files, mail) and either returns them unsent as previews or stamps, checks and dispatches
 * them through MsgSendModel. setSendInfo must run first, because every builder reads the chat type
 * and both addresses it stores. A single send goes from a body builder through buildTNMessage and
 * handleMessage to setGEContentAndSendMsg. msgCanSendCheck then updates the shared mIsCanSend
 * flag, which decides whether the message is sent or saved locally, possibly with a notice. Batch
 * senders build each message without sending and then post each one to an IO thread. For chat type
 * 0 with an email talker, bodies are wrapped into a MailBody backed by a generated .eml file.
 */
package com.calsatec.chat.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.panel.bean.EmojiItem;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tmstore.bean.PluginMapLocationBean;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.tutils.TAppManager;
import com.calsatec.chat.bean.AddContactEvent;
import com.calsatec.chat.bean.TCardInfo;
import com.calsatec.chat.model.ChatBaseModel;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.TmailModel;
import com.calsatec.module.utils.MessageThumbUtils;
import com.calsatec.module.utils.MsgSendModel;
import com.calsatec.module.utils.MsgUtils;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.sdk.body.BizBody;
import com.calsatec.sdk.body.CommonBody;
import com.calsatec.sdk.body.MailBody;
import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.body.TopicBody;
import com.calsatec.sdk.body.VideoCallBody;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.chat.MsgBodyHelper;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.Feed;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.services.NativeApiServices;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Instances keep conversation state between calls, so flags written by one send (mIsCanSend,
 * mIsPush, mIsSendCard) still apply to the next.
 */
public class MessageSender {
    /**
     * Chat type from setSendInfo. Values 0 and 1 select the checks in setSysMsgNotify,
     * msgCanSendCheck and saveMessage, 2 enables the reply session, and 103 marks messages with
     * up2App.
     */
    private int mChatType;
    private String mMyTmail;
    private String mTalkerTmail;
    /**
     * Reply parent copied into every builder made by buildTNMessage. Once set, it stays for later
     * messages of this instance, because nothing here clears it.
     */
    private String mParentMsgId;
    /**
     * Session used instead of the computed one when a built message has a parent id and the chat
     * type is 2.
     */
    private String mReplySessionId;
    /**
     * Starts true and is rewritten by msgCanSendCheck. For chat type 0 the check only sets it to
     * false, when the talker is empty. For type 1 it is recomputed from group membership on every
     * check.
     */
    private boolean mIsCanSend = true;
    private MsgSendModel mSendModel;
    /**
     * Display name sent with each message. It comes from the default card's name, or falls back to
     * the tmail suffix.
     */
    private String mPushName;
    /**
     * One voice body shared by successive voice builds until clearEmptyVoice drops it.
     */
    private CommonBody.VoiceBody mVoiceInfo;
    /**
     * Together with a false mIsCanSend, it gates the local save and session update in
     * handleMessage.
     */
    private boolean mIsMyCard = true;
    /**
     * Passed to builder.push in setGEContentAndSendMsg. The type-1 branch of msgCanSendCheck sets
     * it to true.
     */
    private boolean mIsPush;
    /**
     * When this is non-empty and sending is blocked, handleMessage turns it into an extra notice
     * message.
     */
    private String mSendErrorDesc;
    /**
     * When true, setGEContentAndSendMsg and sendMessagesByBody wrap bodies into a MailBody.
     */
    private boolean mIsEmail = false;
    /**
     * Set from the session's stranger flag in msgCanSendCheck. It gates handelRelation.
     */
    private boolean mIsSendCard = false;

    public MessageSender() {
        // All instances share the one MsgSendModel singleton for sending and revoking.
        mSendModel = MsgSendModel.getInstance();
    }

    /**
     * @param chatType   聊天类型
     * @param myTmail    自己的tmail地址
     * @param talkerTmail 目标对象tmail地址
     */
    public void setSendInfo(int chatType, String myTmail, String talkerTmail) {
        // Assigns the fields before calling setSysMsgNotify, because that method reads the chat
        // type and both addresses to derive mIsEmail and mPushName.
        this.mChatType = chatType;
        this.mMyTmail = myTmail;
        this.mTalkerTmail = talkerTmail;

        setSysMsgNotify();
    }

    public void setReplyParentMsgId(String parentId, String sessionId) {
        // An empty parentId is ignored, which keeps any earlier parent and reply session in place.
        if (!TextUtils.isEmpty(parentId)) {
            this.mParentMsgId = parentId;
            this.mReplySessionId = sessionId;
        }
    }

    private void setSysMsgNotify() {
        // Chat types other than 0 and 1 leave mIsEmail at its current value, which is false unless
        // an earlier call changed it.
        switch (mChatType) {
            case 0:
                mIsEmail = ChatUtils.getInstance().isEmailAddress(mTalkerTmail);
                break;
            case 1:
                mIsEmail = false;
                break;
            default:
                break;
        }
        CdtpCard card = NativeApiServices.ContactServer.jGetDefultCard(mMyTmail);
        // For example, a null card or a card with an empty name falls back to
        // ChatUtils.getTmailSuffix(mMyTmail).
        mPushName = card != null && !TextUtils.isEmpty(card.getName()) ? card.getName() : ChatUtils.getTmailSuffix(mMyTmail);
    }

    /**
     * 发送文本
     *
     * @param sendText
     */
    public List<CTNMessage> sendText(String sendText) {
        // Plain text with no mentions and no burn flag.
        return sendText(sendText, null, false);
    }

    public List<CTNMessage> sendText(String sendText, boolean isBurn) {
        return sendText(sendText, null, isBurn);
    }

    /**
     * 发送文本
     *
     * @param sendText   文本内容
     * @param atFeedMap  被艾特的群成员人的feed信息 feed.mTitle:自己群中的备注或昵称
     *                   map的key:两个key:群成员tmail,"-1":艾特所有人
     */
    public List<CTNMessage> sendText(String sendText, Map<String, Feed> atFeedMap) {
        return sendText(sendText, atFeedMap, false);
    }

    /**
     * Builds the text message, attaches mentions whose titles actually appear in the text, then
     * sends through handleMessage. It returns null when the text is empty.
     */
    public List<CTNMessage> sendText(String sendText, Map<String, Feed> atFeedMap, boolean isBurn) {
        List<CTNMessage> beans = null;
        // buildChatText returns null for empty text. The builder stays null and so does the
        // result.
        TNMessage.Builder builder = buildChatText(sendText);
        if (builder != null) {
            if (atFeedMap != null && atFeedMap.size() > 0) {
                // The "-1" key means mention everyone. When it is present, individual entries are
                // never examined. For example, with {"-1": title "All", "a": title "Bob"} and text
                // "hi Bob", neither atAll nor Bob is applied.
                if (atFeedMap.containsKey("-1")) {
                    Feed atAllFeed = atFeedMap.get("-1");
                    // atAll is applied only when the at-all title is non-empty and occurs in the
                    // text, for example title "All" in "@All meeting".
                    if (atAllFeed != null && !TextUtils.isEmpty(atAllFeed.getTitle()) && sendText.contains(atAllFeed.getTitle())) {
                        builder.atAll();
                    }
                } else {
                    // Otherwise each entry is kept only if its title appears in the text. For
                    // example, {"a": Bob, "b": Ann} with text "hi @Bob" yields [Bob]. atSomebody
                    // is still called when the list ends up empty.
                    List<Feed> atFeeds = new ArrayList<>();
                    for (Map.Entry<String, Feed> entry : atFeedMap.entrySet()) {
                        if (entry.getValue() != null && !TextUtils.isEmpty(entry.getValue().getTitle()) && sendText.contains(entry.getValue().getTitle())) {
                            atFeeds.add(entry.getValue());
                        }
                    }
                    builder.atSomebody((ArrayList) atFeeds);
                }
            }
            // isSending is true, so handleMessage runs the send check and either sends or saves
            // locally.
            beans = handleMessage(builder, true, isBurn);
        }
        return beans;
    }

    private TNMessage.Builder buildChatText(String desc) {
        CommonBody.TextBody body = null;
        TNMessage.Builder builder = null;
        // Empty text yields no body and no builder, so callers can detect it through the null
        // result.
        if (!TextUtils.isEmpty(desc)) {
            body = new CommonBody.TextBody();
            body.setText(desc);
            builder = buildTNMessage(body);
        }
        return builder;
    }

    /**
     * 预发文本
     *
     * @param sendText 文本内容
     */
    public List<CTNMessage> buildInputText(String sendText) {
        // Preview path: unlike buildChatText, it does not check for empty text.
        // handleNotSendMessage only builds the message, without status, session, timestamp or
        // sender name.
        CommonBody.TextBody body = new CommonBody.TextBody();
        body.setText(sendText);
        TNMessage.Builder builder = buildTNMessage(body);
        return handleNotSendMessage(builder);
    }

    /**
     * 发送图片
     *
     * @param imgLocalPath 图片本地路径
     * @param imgW         图片宽度
     * @param imgH         图片高度
     * @return
     */
    public List<CTNMessage> sendImg(String imgLocalPath, String imgBigPath, int imgW, int imgH, boolean isOriginal) {
        // handleMessage(MessageBody) returns null if buildChatImg produced no body, for example a
        // GIF with an empty path.
        MessageBody body = buildChatImg(imgLocalPath, imgBigPath, imgW, imgH, isOriginal);
        return handleMessage(body);
    }

    /**
     * 预发图片
     *
     * @param imgLocalPath 图片本地路径
     * @param imgW         图片宽度
     * @param imgH         图片高度
     */
    public List<CTNMessage> buildInputImg(String imgLocalPath, String imgBigPath, int imgW, int imgH, boolean isOriginal) {
        // Same body as sendImg, but returned unsent for preview.
        MessageBody body = buildChatImg(imgLocalPath, imgBigPath, imgW, imgH, isOriginal);
        TNMessage.Builder builder = buildTNMessage(body);
        return handleNotSendMessage(builder);
    }

    /**
     * 发送多张图片
     *
     * @param imgPaths 图片工具类图片选中路径
     * @return
     */
    public List<CTNMessage> sendImgs(List<String> imgPaths, boolean isOriginal) {
        List<CTNMessage> chatMessageBeans = null;
        // A null or empty list returns null, not an empty list.
        if (imgPaths == null || imgPaths.size() == 0) {
            return null;
        }
        chatMessageBeans = new ArrayList<>();
        // The check runs once for the whole batch, so every image uses the same mIsCanSend
        // outcome.
        msgCanSendCheck(chatMessageBeans, null);
        List<CTNMessage> beans = new ArrayList<>();
        for (String imgUrl : imgPaths) {
            MessageBody body = buildChatImg(imgUrl, null, 0, 0, isOriginal);
            TNMessage.Builder builder = buildTNMessage(body);
            // isSending is false, so handleMessage neither checks nor sends. It still saves
            // locally and adds a notice when mIsCanSend is false.
            List<CTNMessage> sendBeans = handleMessage(builder, false, false);
            if (sendBeans != null) {
                chatMessageBeans.addAll(sendBeans);
                // Index 0 is the image message itself. A trailing notice, if any, appears only in
                // the returned list and is never queued.
                beans.add(sendBeans.get(0));
            }
        }
        // All queued images are posted together, and only when the batch check allowed sending.
        if (mIsCanSend) {
           sendMessages(beans);
        }
        return chatMessageBeans;
    }

    /**
     * 预发多张图片
     *
     * @param imgPaths 图片工具类图片选中路径
     * @return
     */
    public List<CTNMessage> buildInputImgs(List<String> imgPaths, boolean isOriginal) {
        List<CTNMessage> chatMessageBeans = null;
        // Preview batch: each path becomes an unsent message, with no send check, status or local
        // save.
        if (imgPaths == null || imgPaths.size() == 0) {
            return null;
        }
        chatMessageBeans = new ArrayList<>();
        for (String imgUrl : imgPaths) {
            MessageBody body = buildChatImg(imgUrl, null, 0, 0, isOriginal);
            TNMessage.Builder builder = buildTNMessage(body);
            List<CTNMessage> sendBeans = handleNotSendMessage(builder);
            if (sendBeans != null) {
                chatMessageBeans.addAll(sendBeans);
            }
        }
        return chatMessageBeans;
    }

    public MessageBody buildChatImg(String imgLocalPath, String imgBigPath, int imgW, int imgH, boolean isOriginal) {
        CommonBody.MediaBody body;
        // GIF paths go to buildChatGif(String), which returns null for an empty path. All other
        // paths produce an ImageBody.
        if (ChatUtils.getInstance().isGif(imgLocalPath)) {
            body = buildChatGif(imgLocalPath);
        } else {
            CommonBody.ImageBody imageBody = new CommonBody.ImageBody();
            if (!TextUtils.isEmpty(imgLocalPath)) {
                imageBody.setImagePath(imgLocalPath);
            }
            if (!TextUtils.isEmpty(imgBigPath)) {
                imageBody.setBigImagePath(imgBigPath);
            }
            imageBody.setOriginal(isOriginal);
            // The file length is read only for an existing local file. The long is narrowed to
            // int, so sizes above Integer.MAX_VALUE wrap.
            if (!TextUtils.isEmpty(imgLocalPath) && new File(imgLocalPath).exists()) {
                imageBody.setSize((int) new File(imgLocalPath).length());
            }
            // Caller dimensions are used only when both are positive. Otherwise the image is
            // measured, preferring the big path. For example, imgW 0, imgH 480 and big path
            // "b.jpg" measure "b.jpg".
            if (imgW > 0 && imgH > 0) {
                imageBody.setW(imgW);
                imageBody.setH(imgH);
            } else {
                if (!TextUtils.isEmpty(imgBigPath) || !TextUtils.isEmpty(imgLocalPath)) {
                    // getImageSize returns an int array whose first element is used as width and
                    // second as height.
                    int[] imgSize = ChatUtils.getInstance().getImageSize(TextUtils.isEmpty(imgBigPath) ? imgLocalPath : imgBigPath);
                    imageBody.setW(imgSize[0]);
                    imageBody.setH(imgSize[1]);
                }
            }
            // Every non-GIF image body gets picture format 1.
            imageBody.setPicFormat(1);
            body = imageBody;
        }
        return body;
    }

    /**
     * 发送语音
     *
     * @param voiceLocalPath 语音本地路径
     * @param voiceTime      语音时长
     * @return
     */
    public List<CTNMessage> sendVoice(String voiceLocalPath, int voiceTime) {
        // Sends the shared voice body, so the returned message refers to the same mVoiceInfo
        // object as later voice builds.
        return handleMessage(buildChatVoice(voiceLocalPath, voiceTime));
    }

    /**
     * 预发语音
     *
     * @param voiceLocalPath 语音本地路径
     * @param voiceTime      语音时长
     * @return
     */
    public List<CTNMessage> builiInputVoice(String voiceLocalPath, int voiceTime) {
        CommonBody.VoiceBody body = buildChatVoice(voiceLocalPath, voiceTime);
        return handleNotSendMessage(buildTNMessage(body));
    }

    /**
     * Returns the same mVoiceInfo object on each call until clearEmptyVoice runs. An empty path
     * keeps the previous local path, while the time and status 3 are always overwritten.
     */
    private CommonBody.VoiceBody buildChatVoice(String voiceLocalPath, int voiceTime) {
        if (mVoiceInfo == null) {
            mVoiceInfo = new CommonBody.VoiceBody();
        }
        if (!TextUtils.isEmpty(voiceLocalPath)) {
            mVoiceInfo.setLocalPath(voiceLocalPath);
        }
        mVoiceInfo.setTime(voiceTime);
        mVoiceInfo.setStatus(3);
        return mVoiceInfo;
    }

    public CTNMessage sendEmptyVoice() {
        return null;
    }

    /**
     * Dropping the shared body makes the next voice build start from a fresh VoiceBody instead of
     * mutating the one already sent.
     */
    public void clearEmptyVoice() {
        if (mVoiceInfo != null) {
            mVoiceInfo = null;
        }
    }

    /**
     * 富文本消息
     *
     * @param packet
     * @return
     */
    public List<CTNMessage> sendRichText(BizBody.RichTextBody packet) {
        // A null packet returns null without building anything.
        return packet == null ? null : handleMessage(packet);
    }

    /**
     * 发送名片消息
     *
     * @param cardInfo 名片信息
     */
    public List<CTNMessage> sendCard(CdtpCard cardInfo) {
        return cardInfo == null ? null : handleMessage(buildCard(cardInfo));
    }

    /**
     * Copies only non-empty card fields. The temail goes into desc, which handelRelation compares
     * with mMyTmail to recognize the user's own card. The content goes into feedId, which
     * buildChatMail writes out as a .vcf attachment.
     */
    public BizBody.CardBody buildCard(CdtpCard cardInfo) {
        BizBody.CardBody body = null;
        if (cardInfo != null) {
            body = new BizBody.CardBody();
            if (!TextUtils.isEmpty(cardInfo.getAvatar())) {
                body.setUrl(cardInfo.getAvatar());
            }
            if (!TextUtils.isEmpty(cardInfo.getName())) {
                body.setNick(cardInfo.getName());
            }
            if (!TextUtils.isEmpty(cardInfo.getTemail())) {
                body.setDesc(cardInfo.getTemail());
            }
            if (!TextUtils.isEmpty(cardInfo.getContent())) {
                body.setFeedId(cardInfo.getContent());
            }
        }
        return body;
    }

    /**
     * 预发名片消息
     *
     * @param cardInfo 名片信息
     */
    public List<CTNMessage> buildInputCard(CdtpCard cardInfo) {
        // A null card returns null. Otherwise the card body is built and returned unsent.
        if (cardInfo == null) {
            return null;
        }
        BizBody.CardBody body = buildCard(cardInfo);
        return handleNotSendMessage(buildTNMessage(body));
    }

    /**
     * 发送推荐
     *
     * @param cardInfo 卡片信息
     */
    public List<CTNMessage> sendRecommend(TCardInfo cardInfo) {
        return cardInfo == null ? null : handleMessage(buildChatRecommend(cardInfo));
    }

    /**
     * The card id is converted to a string with + "" and always stored as feedId. Avatar and title
     * are copied only when non-empty.
     */
    private BizBody.RecommendBody buildChatRecommend(TCardInfo cardInfo) {
        BizBody.RecommendBody body = null;
        if (cardInfo != null) {
            body = new BizBody.RecommendBody();
            String cardID = cardInfo.getCardId() + "";
            body.setFeedId(cardID);
            if (!TextUtils.isEmpty(cardInfo.getAvatar())) {
                body.setUrl(cardInfo.getAvatar());
            }
            if (!TextUtils.isEmpty(cardInfo.getTitle())) {
                body.setNick(cardInfo.getTitle());
            }
        }
        return body;
    }

    /**
     * 发送地理位置
     *
     * @param pluginMap 位置信息
     */
    public List<CTNMessage> sendLocation(PluginMapLocationBean pluginMap) {
        return pluginMap == null ? null : handleMessage(buildChatLocation(pluginMap));
    }

    /**
     * 预发地理位置
     *
     * @param pluginMap 位置信息
     */
    public List<CTNMessage> builInputLocation(PluginMapLocationBean pluginMap) {
        if (pluginMap == null) {
            return null;
        }
        CommonBody.LocationBody body = buildChatLocation(pluginMap);
        return handleNotSendMessage(buildTNMessage(body));
    }

    /**
     * A non-empty URL fills url, the big image URL and a thumbnail URL derived by
     * MessageThumbUtils. Latitude, longitude and title are copied whatever their values.
     */
    public CommonBody.LocationBody buildChatLocation(PluginMapLocationBean pluginMap) {
        CommonBody.LocationBody body = null;
        if (pluginMap != null) {
            body = new CommonBody.LocationBody();
            if (!TextUtils.isEmpty(pluginMap.getUrl())) {
                body.setUrl(pluginMap.getUrl());
                body.setBigImageUrl(pluginMap.getUrl());
                body.setThumbImageUrl(MessageThumbUtils.getImgThumbUrl(pluginMap.getUrl()));
            }
            if (!TextUtils.isEmpty(pluginMap.getContent())) {
                body.setDesc(pluginMap.getContent());
            }
            body.setLat(pluginMap.getLatitude());
            body.setLon(pluginMap.getLongitude());
            body.setTitle(pluginMap.getLocation());
        }
        return body;
    }

    /**
     * 发送收藏
     *
     * @param collection 收藏
     */
    public List<CTNMessage> sendCollect(String collection) {
        // A null collection returns null. Otherwise the body from buildChatCollect is sent.
        return collection == null ? null : handleMessage(buildChatCollect(collection));
    }

    private BizBody.CollectBody buildChatCollect(String collection) {
        BizBody.CollectBody body = null;
        if (collection != null) {
            body = new BizBody.CollectBody();
        }
        return body;
    }

    /**
     * 发送GIF表情
     *
     * @param emoji gif表情
     */
    public List<CTNMessage> sendGif(EmojiItem emoji) {
        // A null emoji returns null. Otherwise the GIF body is built and sent.
        if (emoji == null) {
            return null;
        }
        CommonBody.GifBody body = buildChatGif(emoji);
        return handleMessage(body);
    }

    /**
     * A non-empty GIF text takes priority together with its URL. Otherwise the icon text is used,
     * and its URL is copied only when non-empty. Pack id and description are copied only when
     * non-empty.
     */
    private CommonBody.GifBody buildChatGif(EmojiItem emoji) {
        CommonBody.GifBody body = null;
        if (emoji != null) {
            body = new CommonBody.GifBody();
            if (!TextUtils.isEmpty(emoji.getEmojiGif())) {
                body.setText(emoji.getEmojiGif());
                if (!TextUtils.isEmpty(emoji.getEmojiGifUrl())) {
                    body.setUrl(emoji.getEmojiGifUrl());
                }
            } else {
                body.setText(emoji.getEmojiIcon());
                if (!TextUtils.isEmpty(emoji.getEmojiIconUrl())) {
                    body.setUrl(emoji.getEmojiIconUrl());
                }
            }
            if (!TextUtils.isEmpty(emoji.getEmojiPackId())) {
                body.setFbId(emoji.getEmojiPackId());
            }
            if (!TextUtils.isEmpty(emoji.getEmojiDesc())) {
                body.setDesc(emoji.getEmojiDesc());
            }
        }
        return body;
    }

    /**
     * Used for GIF image files picked from local storage. A fixed description is set, and an empty
     * path yields null.
     */
    private CommonBody.GifBody buildChatGif(String localPath) {
        CommonBody.GifBody body = null;
        if (!TextUtils.isEmpty(localPath)) {
            body = new CommonBody.GifBody();
            body.setLocalPath(localPath);
            body.setDesc("动画表情");
        }
        return body;
    }

    /**
     * 发送视频
     *
     * @param videoPath 视频地址
     * @param videoTime 视频长度
     * @param w         视频封面宽度
     * @param h         视频封面高度
     */
    public List<CTNMessage> sendVideo(String videoPath, int videoTime, int w, int h) {
        // The size is passed as 0, so buildChatVideo records no current size.
        CommonBody.VideoBody body = buildChatVideo(videoPath, videoTime, 0, w, h);
        return handleMessage(body);
    }

    /**
     * 预发视频
     *
     * @param videoPath 视频地址
     * @param videoTime 视频长度
     * @param w         视频封面宽度
     * @param h         视频封面高度
     */
    public List<CTNMessage> buildInputVideo(String videoPath, int videoTime, int w, int h) {
        CommonBody.VideoBody body = buildChatVideo(videoPath, videoTime, 0, w, h);
        return handleNotSendMessage(buildTNMessage(body));
    }

    /**
     * Status is 2 when the local file exists and 0 otherwise. For example, a missing or empty path
     * gives status 0.
     */
    public CommonBody.VideoBody buildChatVideo(String videoPath, int videoTime, int videoSize, int w, int h) {
        CommonBody.VideoBody body = new CommonBody.VideoBody();
        if (!TextUtils.isEmpty(videoPath)) {
            body.setVideoLocalPath(videoPath);
        }
        body.setVideoPicWidth(w);
        body.setVideoPicHeight(h);
        body.setVideoLen(videoTime);
        body.setVideoNowSize(videoSize);
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            body.setStatus(2);
        } else {
            body.setStatus(0);
        }
        return body;
    }

    /**
     * 撤回消息（IM消息）
     *
     * @param chatMessageBean 要撤回的消息
     */
    public void sendRevokeMessage(CTNMessage chatMessageBean) {
        // The check runs first so that mIsCanSend reflects the current conversation. The revoke is
        // then skipped when the message has no own tmail or sending is blocked.
        if (chatMessageBean != null) {
            msgCanSendCheck(null, null);
            String myTmail = chatMessageBean.getMyTmail();
            if (mIsCanSend && !TextUtils.isEmpty(myTmail)) {
                mSendModel.revokeMessage(chatMessageBean);
            }
        }
    }

    /**
     * 发送多个文件
     *
     * @param fileBeans
     * @return
     */
    public List<CTNMessage> sendFiles(List<CommonBody.FileBody> fileBeans) {
        List<CTNMessage> chatMessageBeans = null;
        // Same batch flow as sendImgs. The check runs once, each file is built without sending,
        // and the first message of each result is queued.
        if (fileBeans == null || fileBeans.size() == 0) {
            return null;
        }
        chatMessageBeans = new ArrayList<>();
        msgCanSendCheck(chatMessageBeans, null);
        List<CTNMessage> beans = new ArrayList<>();
        for (CommonBody.FileBody fileInfo : fileBeans) {
            CommonBody.FileBody body = buildChatFile(fileInfo);
            TNMessage.Builder builder = buildTNMessage(body);
            List<CTNMessage> sendBeans = handleMessage(builder, false, false);
            if (sendBeans != null) {
                chatMessageBeans.addAll(sendBeans);
                beans.add(sendBeans.get(0));
            }
        }
        if (mIsCanSend) {
            sendMessages(beans);
        }
        return chatMessageBeans;
    }

    /**
     * Mutates the caller's FileBody by setting status 2, and returns that same object instead of a
     * copy.
     */
    public CommonBody.FileBody buildChatFile(CommonBody.FileBody fileBean) {
        CommonBody.FileBody body = null;
        if (fileBean != null) {
            fileBean.setStatus(2);
            body = fileBean;
        }
        return body;
    }

    /**
     * 预发多个文件
     *
     * @param fileBeans
     * @return
     */
    public List<CTNMessage> buildInputFiles(List<CommonBody.FileBody> fileBeans) {
        List<CTNMessage> chatMessageBeans = null;
        // Preview only. Null entries are skipped, and each remaining file becomes an unsent
        // message.
        if (fileBeans == null || fileBeans.size() == 0) {
            return null;
        }
        chatMessageBeans = new ArrayList<>();
        for (CommonBody.FileBody fileInfo : fileBeans) {
            if (fileInfo == null) {
                continue;
            }

            MessageBody body;
            //视频文件按视频消息处理
            String mimeType = fileInfo.getFormat();
            // mp4, QuickTime and 3GPP files become video bodies with zero length and size, keeping
            // the file's cover width and height.
            if (TextUtils.equals(mimeType, "video/mp4") ||
                TextUtils.equals(mimeType, "video/quicktime") ||
                TextUtils.equals(mimeType, "video/3gpp")) {
                body = buildChatVideo(fileInfo.getLocalPath(), 0, 0, fileInfo.getVideoPicWidth(), fileInfo.getVideoPicHeight());
            } else {
                body = buildChatFile(fileInfo);
            }

            List<CTNMessage> sendBeans = handleNotSendMessage(buildTNMessage(body));
            if (sendBeans != null) {
                chatMessageBeans.addAll(sendBeans);
            }
        }
        return chatMessageBeans;
    }

    /**
     * 发送主题邮件
     *
     * @param subject      邮件标题
     * @param fromName     邮件发件人真实姓名
     * @param recList      邮件收件人列表
     * @param copyList     邮件抄送人列表
     * @param topicBodies 邮件消息体
     * @return
     */
    public List<CTNMessage> sendTopic(String subject, String fromName, List<String> recList, List<String> copyList,
                                      List<TopicBody.TopicContentBody> topicBodies) {
        // Sends the topic body built below.
        TopicBody body = buildChatTopic(subject, fromName, recList, copyList, topicBodies);
        return handleMessage(body);
    }

    /**
     * 生成主题邮件
     *
     * @param subject      邮件标题
     * @param fromName     邮件发件人真实姓名
     * @param recList      邮件收件人列表
     * @param copyList     邮件抄送人列表
     * @param topicBodies 邮件消息体
     * @return
     */
    public TopicBody buildChatTopic(String subject, String fromName, List<String> recList, List<String> copyList,
                                    List<TopicBody.TopicContentBody> topicBodies) {
        // recList and copyList must not be null, because their sizes are read directly. The counts
        // are stored, not the addresses.
        TopicBody topicBody = new TopicBody();
        topicBody.setTitle(subject);
        topicBody.setReceiveCount(recList.size());
        topicBody.setCcCount(copyList.size());
        topicBody.setContent(topicBodies);
        return topicBody;
    }

    /**
     * 发送邮件
     *
     * @param subject   邮件标题
     * @param fromName  邮件发件人真实姓名
     * @param eml_bodys 邮件消息体
     * @return
     */
    public List<CTNMessage> sendMail(String subject, String fromName, List<MessageBody> eml_bodys, List<String> recList,
                                     List<String> copyList) {
        // A null result from buildChatMail, for example when EML generation fails, makes
        // handleMessage return null.
        MailBody body = buildChatMail(subject, fromName, eml_bodys, recList, copyList);
        return handleMessage(body);
    }

    private MailBody buildChatMail(String subject, String fromName, List<MessageBody> eml_bodys) {
        // Empty recipient lists make the mail fall back to the talker as its only recipient.
        return buildChatMail(subject, fromName, eml_bodys, Collections.<String>emptyList(), Collections.<String>emptyList());
    }

    private MailBody buildChatMail(String subject, String fromName, List<MessageBody> eml_bodys, List<String> recList,
                                   List<String> copyList) {
        // Null lists are normalized so the emptiness checks below can't throw.
        recList = recList == null ? new ArrayList<String>() : recList;
        copyList = copyList == null ? new ArrayList<String>() : copyList;
        MailBody mailBody = new MailBody();
        MailBody.MailEmlBody eml = new MailBody.MailEmlBody();
        mailBody.emlBody = eml;
        List<String> contentList = new ArrayList<>();
        List<MailBody.AttachmentAttribute> attachmentList = new ArrayList<>();

        MailBody.TextAttribute subjectBody = new MailBody.TextAttribute();
        if (!TextUtils.isEmpty(subject)) {
            subjectBody.text = subject;
        } else {
            // Without a subject, a resource format string is filled with the sender's tmail.
            subjectBody.text = String.format(TAppManager.getContext().getString(R.string.msg_detail_default_subject), mMyTmail);
        }
        eml.subject = new MailBody.TextAttribute[1];
        eml.subject[0] = subjectBody;
        if (eml_bodys != null && !eml_bodys.isEmpty()) {
            for (MessageBody messageBody : eml_bodys) {
                if (messageBody == null) {
                    continue;
                }
                // The body class is mapped to a type, and each case also checks the class before
                // casting. Text goes into the content list; images, videos and files add their
                // local path as attachments; cards are written to a .vcf file. Any other type is
                // dropped.
                int type = MsgBodyHelper.getContentType(messageBody.getClass());
                switch (type) {
                    case 1:
                        if (messageBody instanceof CommonBody.TextBody) {
                            contentList.add(((CommonBody.TextBody) messageBody).getText());
                        }
                        break;
                    case 3:
                        if (messageBody instanceof CommonBody.ImageBody) {
                            MailBody.AttachmentAttribute attach = new MailBody.AttachmentAttribute();
                            attach.localPath = ((CommonBody.ImageBody) messageBody).getImagePath();
                            attachmentList.add(attach);
                        }
                        break;
                    case 10:
                        if (messageBody instanceof CommonBody.VideoBody) {
                            MailBody.AttachmentAttribute attach = new MailBody.AttachmentAttribute();
                            attach.localPath = ((CommonBody.VideoBody) messageBody).getVideoLocalPath();
                            attachmentList.add(attach);
                        }

                        break;
                    case 4:
                        if (messageBody instanceof BizBody.CardBody) {
                            MailBody.AttachmentAttribute attach = new MailBody.AttachmentAttribute();
                            // The card's feedId is written to a file named after the current
                            // milliseconds in a vcard folder on external storage. The attachment
                            // points at that file.
                            String newPath = Environment.getExternalStorageDirectory() + File.separator + "toon/vcard/";
                            String name = System.currentTimeMillis() + ".vcf";
                            String content = ((BizBody.CardBody) messageBody).getFeedId();
                            ChatUtils.getInstance().writeContentToFile(content, newPath, name);
                            attach.localPath = newPath + name;
                            attachmentList.add(attach);
                        }
                        break;
                    case 14:
                        if (messageBody instanceof CommonBody.FileBody) {
                            MailBody.AttachmentAttribute attach = new MailBody.AttachmentAttribute();
                            attach.localPath = ((CommonBody.FileBody) messageBody).getLocalPath();
                            attachmentList.add(attach);
                        }
                        break;
                }
            }
        }
        // Each text appears twice at the same index, as text/html in body and as text/plain in
        // textBody.
        if (!contentList.isEmpty()) {
            eml.body = new MailBody.TextAttribute[contentList.size()];
            eml.textBody = new MailBody.TextAttribute[contentList.size()];
            for (int i = 0; i < contentList.size(); i++) {
                String content = contentList.get(i);
                MailBody.TextAttribute textAttrs = new MailBody.TextAttribute();
                textAttrs.text = content;
                textAttrs.type = "text/html";
                eml.body[i] = textAttrs;

                MailBody.TextAttribute textAttr = new MailBody.TextAttribute();
                textAttr.text = content;
                textAttr.type = "text/plain";
                eml.textBody[i] = textAttr;
            }
        }

        // Attachment arrays are created only when there are attachments, so eml.attachment stays
        // unset otherwise.
        if (!attachmentList.isEmpty()) {
            eml.attachment = new MailBody.AttachmentAttribute[attachmentList.size()];
            attachmentList.toArray(eml.attachment);
        }
        MailBody.MailAddress from = new MailBody.MailAddress();
        from.addr = mMyTmail;
        from.name = fromName;
        eml.from = from;
        // to 和 cc为空时，to默认值为会话的另一方
        if (!recList.isEmpty() || !copyList.isEmpty()) {
            // Only non-empty lists produce arrays. For example, an empty recList with copyList
            // ["c@x"] leaves to unset and gives cc one address.
            if (recList.size() > 0) {
                eml.to = new MailBody.MailAddress[recList.size()];
                for (int i = 0; i < recList.size(); i++) {
                    MailBody.MailAddress to = new MailBody.MailAddress();
                    to.addr = recList.get(i);
                    eml.to[i] = to;
                }
            }
            if (copyList.size() > 0) {
                eml.cc = new MailBody.MailAddress[copyList.size()];
                for (int i = 0; i < copyList.size(); i++) {
                    MailBody.MailAddress to = new MailBody.MailAddress();
                    to.addr = copyList.get(i);
                    eml.cc[i] = to;
                }
            }

        } else {
            // Neither list had entries, so the single recipient is the talker address.
            eml.to = new MailBody.MailAddress[1];
            MailBody.MailAddress to = new MailBody.MailAddress();
            to.addr = mTalkerTmail;
            eml.to[0] = to;
        }
        // mkdir creates only the last directory level. The .eml name is the current time in
        // milliseconds.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msgseal/cdtp_sdk_download_dir/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        String emlPath = filePath + System.currentTimeMillis() + ".eml";
        // emlPath and size are set only when generateEML reports success. Otherwise the check
        // below discards the whole MailBody.
        boolean isSuccess = ChatUtils.getInstance().generateEML(emlPath, eml);
        if (isSuccess) {
            mailBody.emlPath = emlPath;
            mailBody.size = new File(emlPath).length();
        }
        // A null return tells setGEContentAndSendMsg to keep the original body, and makes sendMail
        // return null.
        if (TextUtils.isEmpty(mailBody.emlPath)) {
            mailBody = null;
        }
        return mailBody;
    }

    private BizBody.IMNoticeBody buildChatIMNoticeBody(String desc) {
        BizBody.IMNoticeBody noticeBody = null;
        if (!TextUtils.isEmpty(desc)) {
            noticeBody = new BizBody.IMNoticeBody();
            noticeBody.setText(desc);
        }
        return noticeBody;
    }

    /**
     * 人和人之间提示文字（IM消息）
     */
    public TNMessage buildChatIMNotice(String desc) {
        // The notice is built but neither stamped nor sent.
        BizBody.IMNoticeBody body = buildChatIMNoticeBody(desc);
        TNMessage.Builder builder = buildTNMessage(body);
        return builder.build();
    }

    /**
     * 视频通话
     *
     * @param linkState
     * @param channelId
     * @return
     */
    public List<CTNMessage> sendCallVideo(int linkState, String channelId) {
        // An empty channel id returns null without sending anything.
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        VideoCallBody body = new VideoCallBody();
        VideoCallBody.VideoCallContent videoCallContent = new VideoCallBody.VideoCallContent();
        String action = "";
        // The action is set only for chat type 0. Other types send an empty type string.
        if (mChatType == 0) {
            action = "singleVideoAudio";
        }
        body.setType(action);
        videoCallContent.setChannelId(channelId);
        videoCallContent.setLinkState(linkState + "");
        // The uid is the decimal string of mMyTmail's hashCode and can be negative. mMyTmail must
        // be non-null here.
        videoCallContent.setUid(mMyTmail.hashCode() + "");
        body.setCallContent(videoCallContent);
        return handleMessage(buildTNMessage(body), true, false);
    }

    /**
     * Fills the builder with sender data, builds the message, optionally wraps it as mail, then
     * sets the send status, addresses, session, timestamp and chat type on the built message.
     */
    private TNMessage setGEContentAndSendMsg(TNMessage.Builder builder) {
        // Chat type 103 marks the message with up2App before building.
        if (mChatType == 103) {
            builder.up2App();
        }
        builder.senderName(mPushName);
        builder.push(mIsPush);
        TNMessage bean = builder.build();
        // In email mode, any body that is not already a type-22 MailBody is wrapped in a mail with
        // an empty subject, so the default subject applies, and the push name as the sender. If
        // the mail cannot be built, the original message is kept.
        if (mIsEmail) {
            MessageBody msgBody = bean.getMsgBody();
            if (!(bean.getContentType() == 22 && msgBody instanceof MailBody)) {
                List<MessageBody> eml_bodys = new ArrayList<>();
                eml_bodys.add(msgBody);
                MailBody mailBody = buildChatMail("", mPushName, eml_bodys);
                if (mailBody != null) {
                    builder.content(mailBody);
                    bean = builder.build();
                }
            }
        }

        // Status comes from mIsCanSend as it stands before this send's check runs.
        if (mIsCanSend) {
            bean.setSendStatus(3);
        } else {
            bean.setSendStatus(2);
        }
        // When offline, content types 3, 14, 10 and 2 are forced to status 2 whatever mIsCanSend
        // says.
        if (!NetWorkUtils.isNetworkAvailable(TAppManager.getContext())) {
            if (bean.getContentType() == 3
                    || bean.getContentType() == 14
                    || bean.getContentType() == 10
                    || bean.getContentType() == 2) {
                bean.setSendStatus(2);
            }
        }
        if (!TextUtils.isEmpty(mMyTmail)) {
            bean.setTmail(mMyTmail);
            bean.setMyTmail(mMyTmail);
        }
        if (!TextUtils.isEmpty(mTalkerTmail)) {
            bean.setTalkerTmail(mTalkerTmail);
        }
        // A reply in chat type 2 uses the stored reply session. Otherwise the session is computed
        // only when both addresses are non-empty, and is left unset if either is missing.
        if (!TextUtils.isEmpty(bean.getParentMsgId()) && mChatType == 2) {
            bean.setSessionId(mReplySessionId);
        } else if (!TextUtils.isEmpty(mMyTmail) && !TextUtils.isEmpty(mTalkerTmail)) {
            bean.setSessionId(ChatUtils.getSession(mChatType, mMyTmail, mTalkerTmail));
        }
        // The timestamp is taken at build time. handleMessage adds 1 to it for the notice, so the
        // notice sorts after the message.
        bean.setTimestamp(System.currentTimeMillis());
        bean.setType(mChatType);
        return bean;
    }

    /**
     * In email mode, all bodies go out as one mail with default recipients. Otherwise each body
     * becomes its own message, using the same batch flow as sendImgs.
     */
    public List<CTNMessage> sendMessagesByBody(List<MessageBody> eml_bodys) {
        List<CTNMessage> chatMessageBeans = null;
        if (eml_bodys == null || eml_bodys.isEmpty()) {
            return null;
        }
        //邮件多体
        if (mIsEmail) {
            return sendMail("", mPushName, eml_bodys, Collections.<String>emptyList(), Collections.<String>emptyList());
        } else {
            chatMessageBeans = new ArrayList<>();
            msgCanSendCheck(chatMessageBeans, null);
            List<CTNMessage> beans = new ArrayList<>();
            for (MessageBody messageBody : eml_bodys) {
                TNMessage.Builder builder = buildTNMessage(messageBody);
                List<CTNMessage> sendBeans = handleMessage(builder, false, false);
                if (sendBeans != null) {
                    chatMessageBeans.addAll(sendBeans);
                    beans.add(sendBeans.get(0));
                }
            }
            if (mIsCanSend) {
                sendMessages(beans);
            }
        }
        return chatMessageBeans;
    }

    /**
     * Same batch flow as sendMessagesByBody, without the email branch. Every body is built as a
     * burn message, and each queued message has msgType 1.
     */
    public List<CTNMessage> sendBurnMessagesByBody(List<MessageBody> eml_bodys) {
        List<CTNMessage> chatMessageBeans = null;
        if (eml_bodys == null || eml_bodys.isEmpty()) {
            return null;
        }
        chatMessageBeans = new ArrayList<>();
        msgCanSendCheck(chatMessageBeans, null);
        List<CTNMessage> beans = new ArrayList<>();
        for (MessageBody messageBody : eml_bodys) {
            TNMessage.Builder builder = buildTNMessage(messageBody);
            List<CTNMessage> sendBeans = handleMessage(builder, false, true);
            if (sendBeans != null) {
                chatMessageBeans.addAll(sendBeans);
                CTNMessage bean = sendBeans.get(0);
                bean.setMsgType(1);
                beans.add(bean);
            }
        }
        if (mIsCanSend) {
            sendMessages(beans);
        }

        return chatMessageBeans;
    }

    /**
     * 发送信息
     *
     * @param beans
     */
    private void sendMessages(final List<CTNMessage> beans) {
        // A null or empty list does nothing. Each message gets its own IO-thread task, and the
        // loop variable is final so the Runnable can capture it.
        if (beans == null || beans.size() == 0) {
            return;
        }
        for (final CTNMessage bean : beans) {
            TaskDispatcher.postIOThread(new Runnable() {
                @Override
                public void run() {
                    mSendModel.sendMessage((TNMessage) bean);
                }
            });
        }
    }

    /**
     * 发送已有的消息
     *
     * @param messageBean 已有的消息bean
     */
    public List<CTNMessage> sendMessage(CTNMessage messageBean) {
        // Re-sends an existing message under the current conversation settings. A message without
        // a body is logged and returns null.
        List<CTNMessage> beans = null;
        if (messageBean == null || messageBean.getMsgBody() == null) {
            IMLog.log_e("MessageSender", "buildSendMessage bean is null");
            return null;
        }
        TNMessage.Builder builder = buildTNMessage(messageBean);
        // For content type 2, the shared voice body is dropped so the next voice build starts
        // fresh.
        switch (messageBean.getContentType()) {
            case 2:
                clearEmptyVoice();
                break;
        }
        // The burn flag is carried over from the stored msgType: 1 means burn.
        beans = handleMessage(builder, true, messageBean.getMsgType() == 1);

        return beans;
    }

    private TNMessage.Builder buildTNMessage(MessageBody body) {
        // The builder takes the conversation fields as they are right now, so setSendInfo and
        // setReplyParentMsgId must run before building.
        TNMessage.Builder builder = new TNMessage.Builder(mChatType, mMyTmail, mTalkerTmail, mParentMsgId);
        builder.content(body);
        return builder;
    }

    private TNMessage.Builder buildTNMessage(CTNMessage messageBean) {
        // Copies the existing message, then resetParam overwrites its addressing with the current
        // conversation.
        TNMessage.Builder builder = new TNMessage.Builder(messageBean);
        builder.resetParam(mChatType, mMyTmail, mTalkerTmail, mParentMsgId);
        builder.content(messageBean.getMsgBody());
        return builder;
    }

    private List<CTNMessage> handleMessage(MessageBody body) {
        // A null body short-circuits to null, so body builders that return null make the send
        // methods return null.
        return body == null ? null : handleMessage(buildTNMessage(body), true, false);
    }

    /**
     * 生成消息；isSending为true时先检查能否发送再立即发送，不能发送时保存到本地
     *
     * @param builder 消息构建器
     */
    private List<CTNMessage> handleMessage(TNMessage.Builder builder, boolean isSending, boolean isBurn) {
        // The order matters. The message is built and stamped first, and only then is
        // msgCanSendCheck run. So the send status set inside setGEContentAndSendMsg reflects
        // mIsCanSend as it stood before this call's check; it is set to 2 if the check blocks
        // sending, and the send, notice and save decisions below use the updated value.
        List<CTNMessage> beans = null;
        if (builder == null) {
            return null;
        }
        beans = new ArrayList<>();
        // Stamps sender name, push flag, addresses, session and timestamp, and may wrap the
        // message as mail.
        TNMessage bean = setGEContentAndSendMsg(builder);
        // msgType is always reset from isBurn, overwriting any value copied from an existing
        // message.
        bean.setMsgType(isBurn ? 1 : 0);
        if (isSending) {
            msgCanSendCheck(beans, bean.getMsgBody());
            if (!mIsCanSend) {
                bean.setSendStatus(2);
            }
        }
        beans.add(bean);
        // Only a single send with isSending true reaches MsgSendModel here. Batch callers pass
        // false and queue the message themselves.
        if (mIsCanSend) {
            if (isSending) {
                mSendModel.sendMessage(bean);
            }
        } else {
            // A blocked send adds a notice message after the content, but only when an error
            // description is present.
            if (!TextUtils.isEmpty(mSendErrorDesc)) {
                BizBody.IMNoticeBody noticeBody = buildChatIMNoticeBody(mSendErrorDesc);
                TNMessage.Builder noticeBuilder = buildTNMessage(noticeBody);
                TNMessage noticeMessage = setGEContentAndSendMsg(noticeBuilder);
                // Places the notice one millisecond after the message, so it orders directly after
                // it.
                noticeMessage.setTimestamp(bean.getTimestamp() + 1);
                beans.add(noticeMessage);
            }
        }
        // Local saving happens only when sending is blocked. Every returned message, including the
        // notice, is stored and its session updated. Allowed sends save nothing here.
        if (!mIsCanSend && mIsMyCard) {
            for (CTNMessage chatMessageBean : beans) {
                saveMessage(chatMessageBean);
                //更新feed、尾消息
                new BusinessNoticeModel().addSession(chatMessageBean);
            }
        }
        return beans;
    }

    /**
     * Builds the message without stamping, so it has no send status, session, timestamp or push
     * name. A null builder returns null.
     */
    private List<CTNMessage> handleNotSendMessage(TNMessage.Builder builder) {
        List<CTNMessage> beans = null;
        if (builder == null) {
            return null;
        }
        beans = new ArrayList<>();
        TNMessage bean = builder.build();
        beans.add(bean);
        return beans;
    }

    /**
     * 发送IM消息前检查能否发送
     *
     * @param messages
     * @param body
     */
    private void msgCanSendCheck(List<CTNMessage> messages, MessageBody body) {
        // Updates the shared flags for the current chat type. Types other than 0 and 1 change
        // nothing, so earlier values of mIsCanSend, mIsPush and mIsSendCard carry over.
        switch (mChatType) {
            case 0:
                if (TextUtils.isEmpty(mTalkerTmail)) {
                    mIsCanSend = false;
                }
                // A session that does not exist yet counts as not a stranger, so mIsSendCard
                // becomes false.
                String sessionId = ChatUtils.getSession(mChatType, mMyTmail, mTalkerTmail);
                CTNSession ctnSession = new BusinessNoticeModel().getSession(sessionId);
                mIsSendCard = ctnSession == null ? false : ctnSession.isStranger();
                break;
            case 1:
                mIsSendCard = false;
                mIsPush = true;
                // Membership is re-read on every check, so mIsCanSend can return to true for this
                // type.
                mIsCanSend = new ChatGroupMemberModel().isChatGroupMember(mMyTmail, mTalkerTmail);
                break;
            default:
                break;
        }
    }

    /**
     * 保存IM消息
     *
     * @param chatMessageBean
     */
    private void saveMessage(CTNMessage chatMessageBean) {
        // A null message is ignored. MsgUtils prepares the message before it is stored.
        if (chatMessageBean == null) {
            return;
        }
        MsgUtils.buildSendMessageBean(chatMessageBean);
        switch (mChatType) {
            case 0:
                new ChatBaseModel().addChatMsg(chatMessageBean);
                break;
            case 1:
                // Type 1 stores the message only while the sender is still a member. Other types
                // store nothing.
                if (new ChatGroupMemberModel().isChatGroupMember(mMyTmail, mTalkerTmail)) {
                    new ChatBaseModel().addChatMsg(chatMessageBean);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when mIsSendCard is set and the chat type is 0. The talker must not be an email
     * address, and the user's first card for mMyTmail must have content.
     */
    private List<CTNMessage> handelRelation(MessageBody body) {
        if (!mIsSendCard) {
            return null;
        }
        List<CTNMessage> beans = null;
        switch (mChatType) {
            case 0:
                if (ChatUtils.getInstance().isEmailAddress(mTalkerTmail)) {
                    return null;
                }
                List<CdtpCard> myCards = ContactManager.getInstance().getMyCardsOfTmail(mMyTmail);
                if (myCards == null || myCards.isEmpty()) {
                    return null;
                }
                CdtpCard cardInfo = myCards.get(0);
                if (cardInfo == null || TextUtils.isEmpty(cardInfo.getContent())) {
                    return null;
                }
                //发送名片
                boolean isCard = false;
                // No automatic card is sent when the message is itself the user's own card (desc
                // equals mMyTmail) or a video call.
                if (body instanceof BizBody.CardBody && TextUtils.equals(((BizBody.CardBody) body).getDesc(), mMyTmail)) {
                    isCard = true;
                }
                boolean isVideoCall = body instanceof VideoCallBody;
                if (!isCard && !isVideoCall) {
                    BizBody.CardBody cardBody = buildCard(cardInfo);
                    // The card is built without sending, then queued only when sending is allowed.
                    beans = handleMessage(buildTNMessage(cardBody), false, false);
                    if (mIsCanSend) {
                        sendMessages(beans);
                    }
                }
                String cardVcf = null;
                // Scans the session's card messages from the last entry backward. It stops at a
                // null entry, or at the first card whose isMyMsg() is not positive, and takes that
                // card's feedId as the vcf.
                List<CTNMessage> cardMsg = ChatDBManager.getMessageByContentType(ChatUtils.getSession(mChatType, mMyTmail, mTalkerTmail), 4);
                if (cardMsg != null && !cardMsg.isEmpty()) {
                    for (int i = cardMsg.size() - 1; i >= 0; i--) {
                        CTNMessage msgInfo = cardMsg.get(i);
                        if (msgInfo == null) {
                            break;
                        }
                        if (msgInfo.isMyMsg() <= 0 && msgInfo.getContentType() == 4 && msgInfo.getMsgBody() instanceof BizBody.CardBody) {
                            cardVcf = ((BizBody.CardBody) msgInfo.getMsgBody()).getFeedId();
                            break;
                        }
                    }
                }
                //创建联系人 每次发消息都要更新
                TmailModel.getInstance().createContact(mMyTmail, mTalkerTmail, cardInfo, cardVcf).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // createContact runs on the computation scheduler and is observed on the main
                    // thread. Each emitted value posts an AddContactEvent for this session on
                    // RxBus, while completion and errors are ignored.
                    @Override
                    public void onNext(String s) {
                        AddContactEvent addContactEvent = new AddContactEvent();
                        String sessionId = ChatUtils.getSession(mChatType, mMyTmail, mTalkerTmail);
                        addContactEvent.setSessionId(sessionId);
                        RxBus.getInstance().send(addContactEvent);
                    }
                });
                break;
            default:
                break;
        }
        // The result is null unless an automatic card message was built.
        return beans;
    }
}
