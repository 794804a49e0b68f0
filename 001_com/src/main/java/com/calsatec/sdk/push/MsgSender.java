/*
 * Static wrappers over NativeApiServices for login, logout, listener registration, sending,
 * revoking and session updates. sendMessage and revokeMessage pick the native call from the parent
 * message id and the message type: a message with no parent id goes to ChatServer, a parent id
 * with type 2 goes to TopicManager, and any other parent id goes to the ChatServer reply or revoke
 * call. Boolean results count as success only when a non-null CdtpError carries ERROR_NO_ERROR.
 */
package com.calsatec.sdk.push;

import android.text.TextUtils;

import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.listener.IChatListener;
import com.calsatec.sdk.listener.IGroupListener;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.services.NativeApiServices;

public class MsgSender {

    public static void login(String temail) {
        NativeApiServices.login(temail);
    }

    /**
     * 登出
     */
    public static CdtpError loginOut(String temail) {
        return NativeApiServices.logout(temail);
    }

    /**
     * 添加siganl消息监听
     *
     * @param callback 消息回调
     */
    public static void addChatServerListener(IChatListener callback) {
        NativeApiServices.ChatServer.addListener(callback);
    }

    /**
     * 添加group事件监听
     *
     * @param callback 监听回调
     */
    public static void addGroupServerListener(IGroupListener callback) {
        NativeApiServices.GroupServer.addListener(callback);
    }

    /**
     * 发送消息
     *
     * @param message 消息实体
     */
    public static CdtpError sendMessage(CTNMessage message) {
        // A null message is passed to ChatServer.sendMessage as it is. Example: a parent id with
        // type 1 goes to sendReplyMessage.
        if (message == null || TextUtils.isEmpty(message.getParentMsgId())) {
            return NativeApiServices.ChatServer.sendMessage(message);
        } else {
            if (message.getType() == 2) {
                return NativeApiServices.TopicManager.replyTopic(message);
            } else {
                return NativeApiServices.ChatServer.sendReplyMessage(message);
            }
        }
    }

    /**
     * 撤回消息
     */
    public static boolean revokeMessage(CTNMessage message) {
        boolean ret = false;
        // A null message returns false without any native call.
        if (message != null) {
            String sessionId = message.getSessionId();
            String msgId = message.getMsgId();
            CdtpError error;
            if (TextUtils.isEmpty(message.getParentMsgId())) {
                error = NativeApiServices.ChatServer.revokeMessage(sessionId, msgId);
            } else {
                if (message.getType() == 2) {
                    error = NativeApiServices.TopicManager.revokeTopicReply(sessionId, msgId);
                } else {
                    error = NativeApiServices.ChatServer.revokeMessage(sessionId, msgId);
                }
            }
            // A null error counts as failure here, unlike in MsgDispatcher.loginOut, where null
            // means success.
            if (error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 修改会话
     */
    public static boolean updateSession(String sessionId, String cardUpdated) {
        CdtpError result = NativeApiServices.ChatServer.updateSession(sessionId, cardUpdated);
        // Follows the same rule: a null result returns false.
        return (result != null && result.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR);
    }

}
