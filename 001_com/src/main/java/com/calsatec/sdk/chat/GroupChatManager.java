/*
 * Thin facade over the static group server. Each method passes its arguments through unchanged and
 * returns that server's result as is, with no local state, validation or caching. Null handling,
 * threading and failure reporting therefore all follow the group server.
 */
package com.calsatec.sdk.chat;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊管理：建群、邀请与应答、申请入群、退群、解散、移除成员、群名片，以及群信息的查询。
 * 群的成员关系与事件由消息服务的群组服务（NativeApiServices.GroupServer）维护，结果以 CdtpError 返回。
 */
public class GroupChatManager {

    /**
     * Created eagerly. The class has no other fields, so one shared object serves every account,
     * and each call names its own tmail.
     */
    private static final GroupChatManager sInstance = new GroupChatManager();

    public static GroupChatManager getInstance() {
        return sInstance;
    }

    private GroupChatManager() {
    }

    /**
     * The outcome of creating the group is reported through the returned CdtpError.
     */
    public CdtpError registerGroup(TNPGroupChat groupChat) {
        return NativeApiServices.GroupServer.registerGroup(groupChat);
    }

    /**
     * myTmail 是否已是群成员（被邀请而未应答的不算）。
     */
    public boolean isMyJoinedGroup(String myTmail, String groupTmail) {
        return NativeApiServices.GroupServer.isMyJoinedGroup(myTmail, groupTmail);
    }

    /**
     * 本地的群信息：只有群成员才有，否则为 null。
     */
    public TNPGroupChat getGroupInfoFromLocal(String myTmail, String groupTmail) {
        return NativeApiServices.GroupServer.getGroupInfoFromLocal(myTmail, groupTmail);
    }

    /**
     * 服务端的群信息（非成员也可查，用于申请入群前判断群类型）。
     */
    public TNPGroupChat getGroupInfoFromServer(String myTmail, String groupTmail) {
        return NativeApiServices.GroupServer.getGroupInfoFromServer(myTmail, groupTmail);
    }

    /**
     * Sends a join request carrying the applicant's public key, display name, avatar and vCard
     * text, all passed through untouched.
     */
    public CdtpError applyToJoinGroup(String myTmail, String groupTmail, String pubKey, String name, String avatar, String vCard) {
        return NativeApiServices.GroupServer.applyToJoinGroup(myTmail, groupTmail, pubKey, name, avatar, vCard);
    }

    /**
     * 邀请成员：inviter 为发出邀请的群成员。
     */
    public CdtpError inviteUsersToGroup(String inviter, String groupTmail, ArrayList<TNPGroupChatMember> members) {
        return NativeApiServices.GroupServer.inviteUsersToGroup(inviter, groupTmail, members);
    }

    /**
     * 被邀请人 sender 接受或拒绝邀请；接受时以 vCard 作为群名片。
     */
    public CdtpError replyJoinGroupInvitation(String sender, String groupTmail, boolean accepted, String vCard, String inviteName) {
        return NativeApiServices.GroupServer.replyJoinGroupInvitation(sender, groupTmail, accepted, vCard, inviteName);
    }

    /**
     * 尚未应答邀请的成员（只有群成员能看到）。
     */
    public ArrayList<TNPGroupChatMember> getGroupInvitingMembersFromLocal(String myTmail, String groupTmail) {
        return NativeApiServices.GroupServer.getGroupInvitingMembersFromLocal(myTmail, groupTmail);
    }

    /**
     * Updates myTmail's card within groupTmail to the given vCard text.
     */
    public CdtpError updateMemberCardInfo(String myTmail, String groupTmail, String vCard) {
        return NativeApiServices.GroupServer.updateMemberCardInfo(myTmail, groupTmail, vCard);
    }

    /**
     * Removes memberTmail from groupTmail. When the owner removes other members, the call is
     * removeGroupMembers.
     */
    public CdtpError leaveGroup(String memberTmail, String groupTmail) {
        return NativeApiServices.GroupServer.leaveGroup(memberTmail, groupTmail);
    }

    /**
     * 解散群，只有群主可以。
     */
    public CdtpError disbandGroup(String myTmail, String name, String groupTmail) {
        // No ownership check is made in this method, and the call is forwarded as is.
        return NativeApiServices.GroupServer.disbandGroup(myTmail, name, groupTmail);
    }

    /**
     * 群主移除成员。
     */
    public CdtpError removeGroupMembers(String myTmail, String groupTmail, List<TNPGroupChatMember> members) {
        // Accepts any List, unlike inviteUsersToGroup, which takes an ArrayList.
        return NativeApiServices.GroupServer.removeGroupMembers(myTmail, groupTmail, members);
    }
}
