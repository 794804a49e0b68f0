package com.calsatec.chat.model;

import android.text.TextUtils;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;

/**
 * 聊天页的本地消息存取：按会话读一条消息、存一条消息、清空会话消息，都交给消息库 {@link ChatDBManager}；
 * 看过的阅后即焚消息报给消息服务。
 */
public class ChatBaseModel {

    /**
     * 会话中的一条消息；没有时为 null
     */
    public CTNMessage getChatMsgByMsgId(String sessionId, String msgId) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(msgId)) {
            return null;
        }
        return ChatDBManager.getMessage(sessionId, msgId);
    }

    /**
     * 把消息存入本地库，成功返回 true
     */
    public boolean addChatMsg(CTNMessage message) {
        return message != null && ChatDBManager.addMessage(message);
    }

    /**
     * 清空一个会话的本地消息。sessionId 为空时按聊天类型、我与对方的地址算出会话 id。
     */
    public void clearChatMessage(String sessionId, String talkerTmail, String myTmail, int chatType) {
        String sid = sessionId;
        if (TextUtils.isEmpty(sid)) {
            if (TextUtils.isEmpty(talkerTmail) || TextUtils.isEmpty(myTmail)) {
                return;
            }
            sid = ChatUtils.getSession(chatType, myTmail, talkerTmail);
        }
        if (!TextUtils.isEmpty(sid)) {
            ChatDBManager.clearMessages(sid);
        }
    }

    /**
     * 阅后即焚：消息看过之后告诉消息服务（它从会话中删掉这条，并通知发送方已读）
     */
    public void burnMessage(CTNMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getSessionId()) && !TextUtils.isEmpty(message.getMsgId())) {
            NativeApiServices.ChatServer.burnMessage(message.getSessionId(), message.getMsgId());
        }
    }
}
