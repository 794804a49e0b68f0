package com.calsatec.sdk.listener;

import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;

import java.util.ArrayList;

/**
 * 聊天服务（NativeApiServices.ChatServer）的事件监听，通过 ChatServer.addListener 注册。
 */
public interface IChatListener {

    /** 收到新消息（同一批属于同一会话） */
    void onRecvMsg(ArrayList<CTNMessage> list);

    /** 收到离线消息 */
    void onRecvOfflineMsgs(ArrayList<CTNMessage> list);

    /** 账号 temail 的会话列表已与服务端同步 */
    void onSyncSessionList(ArrayList<CTNSession> list, String temail);

    /** 会话未读数已同步 */
    void onSyncUnreadCount(ArrayList<CTNSession> list);

    /** 消息被撤回 */
    void onMsgRevoked(String sessionId, String msgId);

    /** 阅后即焚消息已被阅读 */
    void onMsgBurned(String sessionId, String msgId);

    /** 消息被删除 */
    void onMsgDeleted(String sessionId, String msgId);

    /** 会话归档状态改变 */
    void onSessionArchived(String sessionId, boolean isArchived);

    /** 消息置顶状态改变 */
    void onMsgSticked(CTNMessage message, boolean isStickMsg);

    /** 发送回执：message 为已发送的消息（带服务端的 seqId），code 为 0 表示成功 */
    void onRecvMsgAck(CTNMessage message, int code);
}
