package com.calsatec.sdk.listener;

import com.calsatec.sdk.message.CTNMessage;

/**
 * MsgDispatcher 交给上层（ChatManager）的消息级事件回调，在主线程调用。
 */
public interface MessageCallback {

    /** 收到一条消息 */
    void onMessageReceived(CTNMessage message);

    /** 发送结果：code 0 成功，seq 为服务端序号 */
    void onMsgSendResp(String sessionId, String msgId, long seq, int code);

    /** 会话有离线消息，序号范围 [minSeq, maxSeq] */
    void onOfflineMsgReceived(String sessionId, long minSeq, long maxSeq);

    /** 对消息的操作结果：type 1 为撤回 */
    void onOperateMsgResp(String sessionId, String msgId, int type, boolean success);

    /** 消息被删除 */
    void onMsgDeleted(String sessionId, String msgId);

    /** 消息置顶状态改变 */
    void onMsgSticked(CTNMessage message, boolean isStickMsg);

    /** 阅后即焚消息已读，newMessage 为代替它的本地提示消息 */
    void onMsgBurnedResp(CTNMessage newMessage);

    /** 连接状态：3 已连接，0 已断开 */
    void onNetStatusChanged(int status);
}
