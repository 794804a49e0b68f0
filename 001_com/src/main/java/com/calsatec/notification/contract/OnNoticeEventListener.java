package com.calsatec.notification.contract;

/**
 * 会话事件的监听者（向 MessageDocker.registerSessionListener 注册）：会话或未读数变化、
 * 群信息或群成员有通知、重要消息数变化、通讯录变化。
 */
public interface OnNoticeEventListener {

    /**
     * 会话 sessionId 有变化（新消息、草稿、标题等）。
     */
    void onSessionChanged(String sessionId);

    /**
     * 会话 sessionId 的未读数有变化。
     */
    void onUnreadChanged(String sessionId);

    /**
     * 群（nodeId 为群地址）的信息有通知。
     */
    void onSyncGroutNotice(String nodeId);

    /**
     * 群（nodeId 为群地址）的成员有通知。
     */
    void onSyncGroutMemberNotice(String nodeId);

    /**
     * 重要消息数变为 count。
     */
    void onImportantMessageEvent(int count);

    /**
     * 通讯录有变化。
     */
    void onAddressChange();
}
