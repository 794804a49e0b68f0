/*
 * Answers the invite-list action by loading the group's inviting members from local storage, using
 * the user's tmail and the group id taken from the bundle.
 */
package com.calsatec.chat.view.invitationlist;

import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.chat.GroupChatManager;

import java.util.ArrayList;

public class TmailInvitationListState extends AbstractViewState {

    @Action("TmailInvitationListAction_getInviteData")
    public void getInviteData(LightBundle data,ActionPromise promise){
        // An empty bundle is rejected with ERROR_GC_ERROR and code -1. A non-empty bundle always
        // resolves under TmailInvitationListAction_myInviteData, and the member list is added
        // under KEY_INVITE_DATA only when it is non-null and non-empty, so receivers must check
        // for the key.
        if (data.size() > 0){
            String myTmail = (String)data.getValue(TmailInvitationListAction.KEY_INVITE_TEMAIL_TAG);
            String groupId = (String)data.getValue(TmailInvitationListAction.KEY_INVITE_GROUP_ID);
            ArrayList<TNPGroupChatMember> groupChatMembers = GroupChatManager.getInstance().getGroupInvitingMembersFromLocal(myTmail, groupId);
            if (groupChatMembers != null && !groupChatMembers.isEmpty()){
                data.putValue(TmailInvitationListAction.KEY_INVITE_DATA,groupChatMembers);
                promise.resolve("TmailInvitationListAction_myInviteData",data);
            }else {
                promise.resolve("TmailInvitationListAction_myInviteData",data);
            }
        }else {
            promise.reject(TmailInvitationListAction.ERROR_GC_ERROR, -1,"获取数据失败!");
        }
    }

}
