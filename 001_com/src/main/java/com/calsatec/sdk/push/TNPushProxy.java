/*
 * Singleton used by MsgDispatcher to send, revoke and request synchronization through MsgSender
 * and NativeApiServices. Sending and revoking report their failures straight back through
 * TNCallback, so callers get the same callback flow whether the server rejects the operation or
 * this class does. Sync requests post their completion events onto MsgDispatcher's handler
 * themselves.
 */
package com.calsatec.sdk.push;

import android.os.Message;

import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.TNMessage;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

/**
 * MsgDispatcher 发送侧的代理：发消息、撤回、向服务端要求同步。
 * 成功的发送回执由服务端经 IChatListener.onRecvMsgAck 送回；服务端没有接下的发送与失败的撤回在这里直接报告。
 */
public final class TNPushProxy {

    /** MsgDispatcher.MSG_RECV_SESSION_SYNC */
    private static final int MSG_RECV_SESSION_SYNC = 8;
    /** MsgDispatcher.MSG_CHAT_NOTICE */
    private static final int MSG_CHAT_NOTICE = 13;
    /** ChatCallback.noticeEvent 的同步完成事件 */
    private static final int EVENT_SYNC = 4;

    private static final TNPushProxy PROXY = new TNPushProxy();

    private TNPushProxy() {
    }

    public static TNPushProxy getProxy() {
        return PROXY;
    }

    /**
     * 发送消息（回复、话题回复按 MsgSender 的规则分流）。服务端拒收或没有结果时，立即以其错误码（没有时 -1）
     * 报告发送失败。
     */
    public void sendMessage(TNMessage message) {
        if (message == null) {
            return;
        }
        CdtpError error = MsgSender.sendMessage(message);
        // A null error counts as failure: a null result is reported as code -1, and any code other
        // than ERROR_NO_ERROR is passed on unchanged. Success is not reported here.
        if (error == null || error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
            TNCallback.onMsgSendResp(message.getSessionId(), message.getMsgId(), message.getSeqId(),
                    error == null ? -1 : error.getErrorCode());
        }
    }

    /**
     * 撤回消息；失败时报告操作类型 1（撤回）失败。成功时由服务端的撤回事件通知。
     */
    public boolean revokeMessage(CTNMessage message) {
        boolean ok = MsgSender.revokeMessage(message);
        // A failed revoke of a null message has no ids to report, so it only returns false.
        if (!ok && message != null) {
            TNCallback.onOperateMsgResp(message.getSessionId(), message.getMsgId(), 1, false);
        }
        return ok;
    }

    /**
     * 从服务端同步本机全部账号的会话列表，完成后通知 noticeEvent(4, SYNC_SESSION_COMPLETE)。
     * 服务端一次返回全部会话，page 小于 0 时不同步。没有账号时返回 false。
     */
    public boolean reqSync(int page) {
        if (page < 0) {
            return false;
        }
        List<String> temails = new ArrayList<>();
        // Collects the address of every local account so that one server call can receive them all
        // at once.
        for (CdtpTemail mine : NativeApiServices.ContactServer.jGetMyTmailList()) {
            temails.add(mine.getTemail());
        }
        if (temails.isEmpty()) {
            return false;
        }
        // The completion notice is queued as soon as this call returns, and its msg.obj is an
        // empty string rather than a session id.
        NativeApiServices.ChatServer.getSessionListFromServer(temails, false);
        Message msg = Message.obtain();
        msg.what = MSG_CHAT_NOTICE;
        msg.arg1 = EVENT_SYNC;
        msg.arg2 = MsgDispatcher.SessionChangeAction.SYNC_SESSION_COMPLETE;
        msg.obj = "";
        MsgDispatcher.getDispatcher().mHandler.sendMessage(msg);
        return true;
    }

    /**
     * 同步一个会话的状态：会话存在时通知 noticeEvent(1, 1, sessionId)。
     */
    public void reqSyncSessionStatus(String sessionId) {
        // A null id, or an id the lookup does not find, posts nothing.
        if (sessionId == null || NativeApiServices.ChatServer.getSession(0, sessionId) == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = MSG_RECV_SESSION_SYNC;
        msg.obj = sessionId;
        MsgDispatcher.getDispatcher().mHandler.sendMessage(msg);
    }
}
