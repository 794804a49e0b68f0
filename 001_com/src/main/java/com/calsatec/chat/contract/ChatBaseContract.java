/*
 * Declares the chat screen's MVP contract. The View is what gets driven on screen, the Presenter
 * takes user actions and paging requests, and the Model covers stored messages, sessions and
 * cached files. View extends IBaseView<Presenter> and Presenter extends IBasePresenter<View>,
 * which binds the two nested types to each other; Model extends nothing. Inside this interface the
 * name View means the nested interface, so the platform view class has to be written as
 * android.view.View.
 */
package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.interfaces.InnerChatPresenter;
import com.calsatec.chat.view.ChatFragment;
import com.calsatec.sdk.body.NoticeBody;
import com.calsatec.sdk.entitys.CdtpContact;
import com.calsatec.sdk.message.CTNMessage;

import java.util.List;
import java.util.Map;

public interface ChatBaseContract {

    /**
     * Receives messages to display, singly or in lists, and answers queries about what is on
     * screen, such as the visible item views, the shown messages and the last position.
     */
    interface View extends IBaseView<Presenter> {
        /**
         * 显示对话框
         */
        void showDialog(boolean show);

        /**
         * 取消对话框
         */
        void cancelDialog();

        /**
         * 取消语音播放
         */
        void cancelVoicePlay();

        /**
         * 停止语音播放
         */
        void stopVoicePlay();

        /**
         * 对话框
         */
        void showOperateMessageDialog();

        /**
         * 获取语音消息的ID
         *
         * @param msgId
         */
        void getVoiceMessageMsgId(String msgId);

        /**
         * 获取当前可视View
         */
        Map<String, android.view.View> getListVisibleItemView();

        /**
         * Varargs, so it can also be called with no permission names, which passes an empty array.
         */
        boolean hasPanelPermission(String... permission);

        /**
         * Same name and int parameter as setRequestType on ChatContract's View.
         */
        void setRequestType(int requestType);

        /**
         * 设置listview模式
         *
         * @param isList true 列表模式 false 混排模式
         */
        void setListViewMode(boolean isList);

        /**
         * 初始化基本的View
         *
         * @param chatType
         * @param myTemail
         * @param talkerTemail
         */
        void initCommonView(int chatType, String myTemail, String talkerTemail);

        /**
         * 设置基本的View
         *
         * @param myTmail
         * @param talkerTmail
         * @param title
         * @param avatarId
         */
        void setChatViewHeader(String myTmail, String talkerTmail, String title, String avatarId);


        /*
        * 设置会话名称
        * */
        void setChatViewHeadTitle(String title);

        /**
         * 隐藏控制条
         */
        void hideControl();

        /**
         * 设置控制条的标记
         *
         * @param mark
         */
        void setControlBarMark(String mark);

        /**
         * 设置控制文本的标记
         *
         * @param text
         */
        void setControlBarText(String text);

        /**
         * 添加接收信息
         *
         * @param message
         */
        void receiveChatMessage(CTNMessage message);

        /**
         * 添加必要信息
         *
         * @param messages
         */
        void showMessages(List<CTNMessage> messages);

        /**
         * 向前添加信息
         *
         * @param messages
         */
        void addChatMessages(List<CTNMessage> messages);

        /**
         * Overload of addChatMessages that adds a frontPosition index; the single-list form takes
         * no position.
         */
        void addChatMessages(int frontPosition, List<CTNMessage> messages);

        /**
         * Returns List<CTNMessage>, the same element type that the add, show and remove list
         * methods here take.
         */
        List<CTNMessage> getShownMessages();

        /**
         * 添加单独的信息
         *
         * @param message
         */
        void addChatMessage(CTNMessage message);

        /**
         * 清除信息
         */
        void clearChatMessages();

        /**
         * 更新信息
         */
        void updateChatMessage(CTNMessage message);

        /**
         * 删除信息
         *
         * @param msgId
         */
        void deleteChatMessage(String msgId);

        /**
         * 删除信息
         *
         * @param message
         */
        void deleteChatMessage(CTNMessage message);

        /**
         * 隐藏软键盘
         */
        void dismissKeyBoard();

        /**
         * 更新视图
         */
        void updateView();

        /**
         * 显示新的消息数量
         */
        void showNewMessageCount();

        /**
         * listview 向底部移动
         */
        void listViewToBottom();

        /**
         * 删除空信息
         */
        void deleteEmptyVoice();

        /**
         * 获取当前最后位置
         */
        int getCurrentLastPosition();

        /**
         * 改变聊天消息的状态
         *
         * @param msgId
         * @param chatId
         * @param messageState
         */
        void changeChatMessageStatus(String msgId, String chatId, int messageState);

        /**
         * scroll到未读消息
         *
         * @param notReadMessages
         */
        void scrollUnReadMessages(List<CTNMessage> notReadMessages);

        /**
         * listview 向前移动
         *
         * @param messages
         * @param endSequence
         */
        void showPullDownMessages(List<CTNMessage> messages, int endSequence);

        /**
         * listview 向后移动
         *
         * @param messages
         * @param endSequence
         */
        void showPullUpMessages(List<CTNMessage> messages, int endSequence);

        /**
         * 移除消息
         *
         * @param messages
         */
        void removeMessages(List<CTNMessage> messages);

        /**
         * 显示地理位置
         *
         * @param msgs
         * @param locationMsgId
         */
        void showLocationMessages(List<CTNMessage> msgs, String locationMsgId);

        /**
         * 获取位置消息的msgId
         */
        String getLocationMsgId();

        /**
         * Takes a file path string, not a resource id or a bitmap.
         */
        void setChatBackground(String filePath);

        /**
         * 更新置顶消息view
         *
         * @param messageBody
         * @param show
         */
        void updateStickMsgView(CTNMessage messageBody, boolean show);

        void setInputBarSecretSend(boolean isSecret);

        /**
         * The offline state is an int code; this contract does not define its values.
         */
        void setOfflineView(int offlineState);

        void setIsShowControlBar(boolean mIsSetShowControlBar);

        /**
         * Returns the concrete ChatFragment class rather than an interface, which ties every
         * implementer of View to that fragment type.
         */
        ChatFragment getChatFragment();

        /**
         * Returns a CTNMessage, the same type updateStickMsgView takes as messageBody.
         */
        CTNMessage getStickMsg();
    }

    /**
     * Declares message actions (resend, delete, revoke, copy, reply, relay, collect and cancelling
     * transfers), media opening, paging and sensor handling, with the View passed to
     * setChatBaseView.
     */
    interface Presenter extends IBasePresenter<View> {

        /**
         * Same name and empty parameter list as the View's showNewMessageCount.
         */
        void showNewMessageCount();

        void onStickMessage(CTNMessage messageBody, boolean mCancelStick);

        /**
         * Returns a boolean, unlike View.setListViewMode, which is void; both take the list-mode
         * flag.
         */
        boolean changeListMode(boolean list);

        /**
         * 设置View
         *
         * @param chatBaseView
         */
        void setChatBaseView(View chatBaseView);

        /**
         * chatType is an int here and in View.initCommonView, which takes the two mail address
         * strings as well.
         */
        void setChatInfo(String myTmail, String talkerTmail, int chatType);

        /**
         * 如果有初始化复制内容
         */
        void initChatMessages(String tMitExtendAttribute);

        /**
         * Paired by name with unRegisterSensor; neither takes arguments, so the choice of sensor
         * lies with the implementation.
         */
        void registerSensor();

        void unRegisterSensor();

        void onGoFileShow(CTNMessage messageBody);

        void onPlayVoice(CTNMessage messageBody);

        /**
         * 重发消息
         *
         * @param mCTNMessage
         */
        void onReSendChatMessage(CTNMessage mCTNMessage);

        /**
         * 删除消息
         *
         * @param mCTNMessage
         */
        void onDeleteMessage(CTNMessage mCTNMessage);

        /**
         * 撤回消息
         *
         * @param mCTNMessage
         */
        void onRevokeMessage(CTNMessage mCTNMessage);

        /**
         * 复制消息
         *
         * @param mCTNMessage
         */
        void onCopyChatMessage(CTNMessage mCTNMessage);

        /**
         * 回复消息
         *
         * @param mCTNMessage
         */
        void onReplyMessage(CTNMessage mCTNMessage);

        /**
         * 转发消息
         *
         * @param mCTNMessage
         */
        void onRelayMessage(CTNMessage mCTNMessage);

        /**
         * 收藏消息
         *
         * @param mCTNMessage
         */
        void onCollectMessage(CTNMessage mCTNMessage);

        /**
         * 取消下载文件
         *
         * @param mCTNMessage
         */
        void onCancelDownloadFile(CTNMessage mCTNMessage);

        /**
         * 取消发送文件
         *
         * @param mCTNMessage
         */
        void onCancelSendFile(CTNMessage mCTNMessage);

        /**
         * Same name and signature as setOnPause on ChatContract's Presenter.
         */
        void setOnPause();

        void openVideoCall();

        /**
         * The view to refresh is typed android.view.View because View inside this contract means
         * the nested interface; asFile is passed alongside it.
         */
        void onGoVideoPlay(CTNMessage mCTNMessage, android.view.View refreshView, boolean asFile);

        void onGoBigImg(android.view.View view, CTNMessage mCTNMessage);

        /**
         * Takes a file id together with a whole list of messages rather than a single message.
         */
        void onGoTopicImg(android.view.View view, String fileId, List<CTNMessage> mMessages);

        /**
         * 上拉加载消息
         *
         * @param chatId
         * @param sequence
         */
        void getPullUpChatMessages(String chatId, int sequence);

        /**
         * 下拉加载消息
         *
         * @param chatId
         * @param sequence
         */
        void getPullDownChatMessages(String chatId, int sequence);

        /**
         * progress is a plain int; this contract does not fix its scale.
         */
        void updateMessageUploadProgress(CTNMessage body, int progress);

        /**
         * 挂断电话
         *
         * @param bean
         */
        void onSendVideoCall(CTNMessage bean);

        /**
         * sequence is a long here, while the pull methods take an int sequence, so passing a long
         * value to them needs an explicit narrowing cast.
         */
        List<CTNMessage> getUnReadMessagesByCount(long sequence, int step);

        void onUnReadMessagesClickListener(CTNMessage ctnMessage, int count);

        void onShowBurnMessage(CTNMessage mCTNMessage);

        /**
         * Takes two ids, a CdtpContact for the sender's card and an isEncounter flag.
         */
        void onGoCardDetail(String cardUserId, String fromId, CdtpContact fromCard, boolean isEncounter);

        /**
         * Also declared on Model with the same signature.
         */
        void syncSessionStatus(String chatId);

        void onGoUrl(CTNMessage ctnMessage);

        void onMessageLongClick(CTNMessage ctnMessage);

        void onMessageManyClick(CTNMessage ctnMessage);

        void handRelationAction(NoticeBody bodyEntity, boolean accept);

        void onGoToonProtocal(String url);

        void onGoLocation(CTNMessage ctnMessage);

        /**
         * Same signature as the View's receiveChatMessage.
         */
        void receiveChatMessage(CTNMessage msg);

        void onMessageHeadLongClick(String fromId);

        /**
         * Exposes the InnerChatPresenter, the same type that setInnerPresenter on ChatContract's
         * Presenter accepts.
         */
        InnerChatPresenter getInnerChatPresenter();
    }

    /**
     * Covers storage operations on messages, sessions and cached resource paths; unlike View and
     * Presenter, it extends no base interface.
     */
    interface Model {
        /**
         * 获取TMail消息头 或者头像消息
         *
         * @param tMitExtendAttribute
         */
        CTNMessage getChatMsgByMsgId(String tMitExtendAttribute, String chatId);

        /**
         * 将信息插入数据库
         */
        boolean addChatMsg(CTNMessage ctnMessage);

        /**
         * 更新其他的扩展信息
         *
         * @param ctnMessage
         */
        boolean updateAddition(CTNMessage ctnMessage);

        /**
         * 更新会话信息
         */
        void updateSessionRead(String feedId);

        /**
         * 获取最大序列号
         */
        long getMaxSeqAllMessage(String vcard);

        /**
         * The start sequence is an int and isGroup a boolean here, while clearChatMessage takes
         * isGroup as an int, so callers convert between the two forms.
         */
        List<CTNMessage> getChatMsgList(String chatId, String userId, int startSequence, boolean isGroup);

        /**
         * 删除信息
         *
         * @param ctnMessage
         */
        void deleteChatMessage(CTNMessage ctnMessage);

        /**
         * Declared separately from deleteChatMessage, so the contract has two distinct delete
         * operations on a message.
         */
        void realDeleteChatMessage(CTNMessage ctnMessage);

        /**
         * 清除与会话相关的所有消息
         *
         * @param feedId
         * @param isGroup
         */
        void clearChatMessage(String feedId, String myChatId, String myUserId, int isGroup);

        /**
         * Clears by the user's own mail address alone, without a feed id.
         */
        void clearChatMessageByMyTmail(String myTmail);

        /**
         * 阅后即焚
         *
         * @param mCTNMessage
         */
        void burnMessage(CTNMessage mCTNMessage);

        /**
         * Same signature as Presenter.syncSessionStatus.
         */
        void syncSessionStatus(String chatId);

        String getAbstractText(CTNMessage mostRecentMessage);

        /**
         * [获取会话所产生的缓存信息]<图片、语音、短视频、附件>
         */
        List<String> getCacheResourcesPath(int... type);
    }

}
