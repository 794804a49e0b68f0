/*
 * Holds the data behind the group-settings screen and carries out the group operations it
 * requests. initData must come first. It reads the caller and group tmails from the init Bundle,
 * then loads the session, the group record and the member list from local storage. It also creates
 * the member model that the invite handler uses. The later handlers for invite, quit, disband,
 * remove and refresh all act on the myTmail and takerTmail fields saved there. Each one resolves
 * or rejects its promise by the CdtpError code that the SDK returns.
 */
package com.calsatec.chat.view;

import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.notification.model.BusinessNoticeModel;
import com.calsatec.sdk.chat.GroupChatManager;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailDetail;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupSettingState extends AbstractViewState {
    private TNPGroupChat tnpGroupChat;
    private CTNSession relationSession;
    private String groupAddress;
    private String groupCard;
    private String cardInGroup;
    private String sessionId;
    /**
     * May be replaced during init by the member tmail stored on the group record, and every later
     * SDK call uses that value.
     */
    private String myTmail;
    /**
     * The group's own tmail, used as the target of every group operation below.
     */
    private String takerTmail;
    private List<TNPGroupChatMember> tnpGroupChatMembers;
    private ChatGroupMemberModel chatGroupMemberModel;

    @Action(ChatGroupSettingAction.ACTION_INIT_DATA)
    public void initData(LightBundle action, ActionPromise promise){
        // A null action ends the call with neither resolve nor reject. A missing init Bundle is
        // rejected with code -1.
        if(action!=null){
            Bundle initBundle =
                    (Bundle)action.getValue(ChatGroupSettingAction.KEY_INIT_BUNDLE);

            if(initBundle != null){
                myTmail = initBundle.getString("myTmail");
                takerTmail = initBundle.getString("talkerTmail");
                sessionId = initBundle.getString("session_id");
                // Must run before the output is assembled, since it fills tnpGroupChat,
                // relationSession and tnpGroupChatMembers.
                getChatGroupInfo();
                //邀请人数
                int inviteCount = NativeApiServices.GroupServer.getGroupInvitingMemberCountFromLocal(myTmail, takerTmail);

                if(tnpGroupChat != null){
                    action.putValue(ChatGroupSettingAction.KEY_TNP_GROUP_CHAT,tnpGroupChat);
                }

                if(relationSession != null){
                    action.putValue(ChatGroupSettingAction.KEY_CTN_SESSIONID,relationSession);
                }

                // An empty member list is left out instead of being put, so the view sees the key
                // only when there is at least one member.
                if(tnpGroupChatMembers != null && tnpGroupChatMembers.size() > 0){
                    action.putValue(ChatGroupSettingAction.KEY_TNP_GROUP_MEMBER,tnpGroupChatMembers);
                }

                action.putValue(ChatGroupSettingAction.KEY_TNP_INVITE_COUNT,inviteCount);

                promise.resolve(ChatGroupSettingAction.ACTION_INIT_DATA, action);
            } else {
                promise.reject(ChatGroupSettingAction.ACTION_INIT_DATA, -1, "获取群信息失败!");
            }
        }
    }


    @Action(ChatGroupSettingAction.ACTION_INVITE_JOIN_GROUP)
    public void inviteJoinInGroup(LightBundle action, ActionPromise promise){

        List<TmailDetail> members =
                (List<TmailDetail>) action.getValue(ChatGroupSettingAction.KEY_JOIN_TMAILS);

        if(members != null){
            // chatGroupMemberModel exists only once initData or getChatGroupMembers has created
            // it.
            CdtpError cdtpError = chatGroupMemberModel.addChatGroupMembersNoRx(members, myTmail, takerTmail);
            if (cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                promise.resolve(ChatGroupSettingAction.ACTION_INVITE_JOIN_GROUP, action);
            } else {
                promise.reject(ChatGroupSettingAction.ACTION_INVITE_JOIN_GROUP, -1, "邀请入群失败!");

            }
        }
    }

    @Action(ChatGroupSettingAction.ACTION_GROUP_UPDATE)
    public void groupMemberUpdate(LightBundle action, ActionPromise promise){
        // Re-reads members from the database. Unlike the other handlers, it resolves a new bundle
        // that carries only the member list.
        getChatGroupMembers();
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(ChatGroupSettingAction.KEY_TNP_GROUP_MEMBER,tnpGroupChatMembers);
        promise.resolve(ChatGroupSettingAction.ACTION_GROUP_UPDATE, lightBundle);
    }


    @Action(ChatGroupSettingAction.ACTION_UPDATE_INVITEE_COUNT)
    public void updateInviteeCount(LightBundle action, ActionPromise promise) {

        promise.resolve(ChatGroupSettingAction.ACTION_UPDATE_INVITEE_COUNT, action);
    }


    /**
     * 获取群聊信息
     */
    private void getChatGroupInfo(){

        relationSession = new BusinessNoticeModel().getSession(ChatUtils.getSession(
                1, myTmail, takerTmail));

        if(chatGroupMemberModel == null){
            chatGroupMemberModel = new ChatGroupMemberModel();
        }

        // When the stored group names a different member tmail for the caller, that value replaces
        // myTmail. This makes later leave, disband and remove calls act as the identity recorded
        // for the group.
        tnpGroupChat = chatGroupMemberModel.getGroupChatInfoFromDB(myTmail, takerTmail);

        if(tnpGroupChat !=null && tnpGroupChat.getMyMemberTmail() != null) {
            if(!TextUtils.equals(myTmail,tnpGroupChat.getMyMemberTmail())){
                myTmail = tnpGroupChat.getMyMemberTmail();
            }
        }

        getChatGroupMembers();
    }

    @Action(ChatGroupSettingAction.ACTION_QUIT_GROUP)
    public void quitChatGroup(LightBundle action, ActionPromise promise) {

        CdtpError cdtpError = GroupChatManager.getInstance().leaveGroup(myTmail, takerTmail);

        if (cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
            promise.resolve(ChatGroupSettingAction.ACTION_QUIT_GROUP, action);
        } else {
            promise.reject(ChatGroupSettingAction.ACTION_QUIT_GROUP, -1, "");

        }
    }

    @Action(ChatGroupSettingAction.ACTION_DESTORY_GROUP)
    public void destoryChatGroup(LightBundle action, ActionPromise promise) {

        // Passes an empty string as the second argument to disbandGroup.
        CdtpError cdtpError = GroupChatManager.getInstance().disbandGroup(myTmail, "", takerTmail);

        if (cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
            promise.resolve(ChatGroupSettingAction.ACTION_DESTORY_GROUP, action);
        } else {
            promise.reject(ChatGroupSettingAction.ACTION_DESTORY_GROUP, -1, "");

        }

    }

    @Action(ChatGroupSettingAction.ACTION_REMOVE_GROUP_MEMBER)
    public void removeGroupMember(LightBundle action, ActionPromise promise) {

        List<TmailDetail> memberTmails =
                (List<TmailDetail>) action.getValue(ChatGroupSettingAction.KEY_JOIN_TMAILS);

        // A null or empty selection ends the action with no resolve or reject.
        if (memberTmails == null || memberTmails.size() <= 0) {
            return;
        }


        List<TNPGroupChatMember> modelList = new ArrayList<>();
        if(memberTmails != null && memberTmails.size() > 0){
            for (TmailDetail member : memberTmails) {
                // Only the tmail, avatar and card id are copied from each TmailDetail; the group
                // tmail comes from the current session's takerTmail.
                TNPGroupChatMember model = new TNPGroupChatMember();

                model.setMemberTmail(member.getTmail());
                model.setAvatarId(member.getAvatar());
                model.setMemberCardId(member.getCardId());
                //群会话id的groupTmail
                model.setGroupTmail(takerTmail);

                modelList.add(model);
            }
        }
        CdtpError cdtpError = GroupChatManager.getInstance().removeGroupMembers(myTmail, takerTmail, modelList);

        if (cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
            promise.resolve(ChatGroupSettingAction.ACTION_REMOVE_GROUP_MEMBER, action);
        } else {
            promise.reject(ChatGroupSettingAction.ACTION_REMOVE_GROUP_MEMBER, -1, "");

        }


    }




    /**
     * 获取群成员列表
     */
    private void getChatGroupMembers(){
        // Members are loaded only when the group record exists and takerTmail is set. Otherwise
        // tnpGroupChatMembers keeps its previous value, which is null on the first call.
        if((tnpGroupChat != null) &&  !TextUtils.isEmpty(takerTmail)){
            tnpGroupChat.getCreatorTmail();

            if(chatGroupMemberModel == null){
                chatGroupMemberModel = new ChatGroupMemberModel();
            }

            tnpGroupChatMembers = chatGroupMemberModel.getChatGroupMembersFromDB(myTmail, takerTmail);

            // The member list is attached to the group record, so the object sent to the view
            // carries its members.
            tnpGroupChat.setMembers(tnpGroupChatMembers);
        }
    }
}
