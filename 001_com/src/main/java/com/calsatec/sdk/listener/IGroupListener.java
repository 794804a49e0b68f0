package com.calsatec.sdk.listener;

import com.calsatec.sdk.message.CTNMessage;

/**
 * 群组服务（NativeApiServices.GroupServer）的事件监听，通过 GroupServer.addListener 注册。
 * <p>
 * 参数顺序：两个实现者（MsgDispatcher、BusinessNoticePresenter）的参数命名不一。参数按 MsgDispatcher 的
 * 命名；只有 BusinessNoticePresenter 真正读取参数的三个方法（onGroupDisbanded、onLeaveGroup、
 * onKickedOutOfGroup，MsgDispatcher 不读这些参数）按 BusinessNoticePresenter 的读法。
 */
public interface IGroupListener {

    /** 收到入群邀请 */
    void onRecvInvitation(String groupId, String invitor, String groupName);

    /** 被邀请人接受了邀请 */
    void onRecvAcception(String groupId, String groupName, String invitee);

    /** 被邀请人拒绝了邀请 */
    void onRecvDeclination(String groupId, String groupName, String invitee);

    /** 收到入群申请 */
    void onRecvJoinApplication(String groupId, String groupName, String applicant, String msgcontent);

    /** 入群申请被拒绝 */
    void onRecvJoinRejection(String groupId, String reason, String groupName);

    /** 入群申请被批准 */
    void onRecvJoinApproval(String groupId, String groupName, String inviteePubKey);

    /** 群被解散：sessionId 为收到事件的账号的群会话 id */
    void onGroupDisbanded(String sessionId, String groupId, String whoDisbands);

    /** 群已创建 */
    void onCreateGroup(String groupId, String sessionId);

    /** 新成员入群，ctnMessage 为群里的系统消息 */
    void onNewMemberJoinGroup(String groupId, String inviteePubKey, String sessionId, CTNMessage ctnMessage);

    /** 成员退群：ownerTmail 为收到事件的账号，会话 id 由它与 groupTmail 得出（ChatUtils.makeSession） */
    void onLeaveGroup(String groupTmail, String requestTmail, String ownerTmail, CTNMessage ctnMessage);

    /** 成员被移出群：tmail 为被移出者；sysMsg 的会话 id 以 tmail 开头时即收到事件的账号被移出 */
    void onKickedOutOfGroup(String groupTmail, String tmail, String ownerTmail, CTNMessage sysMsg);

    /** 群名片更新，ctnMessage 为群里的系统消息 */
    void onReceiveGroupCardUpdated(String groupId, String whoCreate, String whoUpdated, CTNMessage ctnMessage);
}
