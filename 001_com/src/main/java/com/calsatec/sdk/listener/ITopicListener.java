package com.calsatec.sdk.listener;

import com.calsatec.sdk.message.CTNMessage;

import java.util.List;

/**
 * 话题事件监听，通过 {@link TopicListener#addCallback} 注册。
 */
public interface ITopicListener {

    /** 话题列表已同步 */
    void onSyncTopicMessageList(List<CTNMessage> list);

    /** 收到新话题 */
    void onRecvNewTopicMessage(CTNMessage ctnMessage);

    /** 收到话题回复：topic 为所属话题，reply 为回复 */
    void onRecvTopicReply(CTNMessage topic, CTNMessage reply);

    /** 话题被删除，topicId 即话题的会话 id */
    void onTopicDelete(String topicId);

    /** 话题回复被删除（一次一条，msgId 为回复的消息 id，按 MsgDispatcher 的读法） */
    void onTopicReplyDeleted(String sessionId, String msgId);

    /** 话题回复被撤回（一次一条） */
    void onTopicReplyRevoked(String sessionId, String msgId);
}
