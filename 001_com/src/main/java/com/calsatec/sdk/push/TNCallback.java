/*
 * Static entry points that turn message-service events into android.os.Message objects for
 * MsgDispatcher's handler. A received message travels as msg.obj after its body is rebuilt from
 * its content. Send acknowledgements, operation results and deletions travel as a Bundle keyed by
 * sessionId, msgId and event-specific fields. Every event is queued with sendMessage, so it is
 * handled later on the handler's thread rather than inside the caller.
 */
package com.calsatec.sdk.push;

import android.os.Bundle;
import android.os.Message;

import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.util.BeanTransformUtil;

/**
 * 把消息服务的事件交给 MsgDispatcher 的主线程 Handler（what 码与 Bundle 键与 MsgDispatcher.mHandler 读取的一致），
 * 使 MessageCallback 总在主线程收到事件。
 */
public final class TNCallback {

    /** MsgDispatcher.MSG_RECV_MESSAGE_ACK */
    private static final int MSG_RECV_MESSAGE_ACK = 3;
    /** MsgDispatcher.MSG_RECV_MESSAGE */
    private static final int MSG_RECV_MESSAGE = 4;
    /** MsgDispatcher.MSG_OPERATE_ACK */
    private static final int MSG_OPERATE_ACK = 5;
    /** MsgDispatcher.MSG_DELETE_MESSAGE */
    private static final int MSG_DELETE_MESSAGE = 15;

    private TNCallback() {
    }

    /**
     * 收到一条消息；先由内容还原消息体。null 忽略。
     */
    public static void onMsgRecved(CTNMessage message) {
        if (message == null) {
            return;
        }
        // The body is parsed here, on the caller's thread, so the handler receives a message whose
        // msgBody is already filled when the content can be parsed.
        BeanTransformUtil.buildCTNMessage(message);
        Message msg = Message.obtain();
        msg.what = MSG_RECV_MESSAGE;
        msg.obj = message;
        MsgDispatcher.getDispatcher().mHandler.sendMessage(msg);
    }

    /**
     * 发送结果：code 0 为成功，seq 为服务端序号。
     */
    public static void onMsgSendResp(String sessionId, String msgId, long seq, int code) {
        Bundle data = new Bundle();
        data.putString("sessionId", sessionId);
        data.putString("msgId", msgId);
        data.putLong("seq", seq);
        data.putInt("code", code);
        send(MSG_RECV_MESSAGE_ACK, data);
    }

    /**
     * 对消息的操作结果：catalog 为操作类型（1 撤回），success 为是否成功。
     */
    public static void onOperateMsgResp(String sessionId, String msgId, int catalog, boolean success) {
        Bundle data = new Bundle();
        data.putString("sessionId", sessionId);
        data.putString("msgId", msgId);
        data.putInt("catalog", catalog);
        data.putBoolean("success", success);
        send(MSG_OPERATE_ACK, data);
    }

    /**
     * 消息被删除。
     */
    public static void onMsgDelete(String sessionId, String msgId) {
        Bundle data = new Bundle();
        data.putString("sessionId", sessionId);
        data.putString("msgId", msgId);
        send(MSG_DELETE_MESSAGE, data);
    }

    /**
     * Common path for the Bundle-based events; the what code must match the case in
     * MsgDispatcher's handler that reads the same keys.
     */
    private static void send(int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        MsgDispatcher.getDispatcher().mHandler.sendMessage(msg);
    }
}
