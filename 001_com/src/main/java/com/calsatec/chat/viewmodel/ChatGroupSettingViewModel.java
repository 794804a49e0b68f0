/*
 * Holds the LiveData shown by a group-chat settings screen and fills it from the actions it
 * receives as a Promise. An init-data action stores the group chat, the launch Bundle and the two
 * tmail strings. It then publishes the address, type, member count, invite count and owner flag on
 * the calling thread, and finds the user's own card in the group on a background task that posts
 * its result. The invite, remove-member and invitee-count actions repeat init by dispatching a
 * fresh init-data action built from the stored Bundle, so that refresh does nothing until an init
 * has stored one. Destroy and quit actions set an action type that the view observes.
 */
package com.calsatec.chat.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvero.tdispatcher.TaskDispatcher;
import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.bean.TNPGroupChatMember;
import com.calsatec.chat.view.ChatGroupSettingAction;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.notification.business.BusinessNoticeAction;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpVCardInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Each branch of resolve is a separate if, not else-if, so only the action string decides which
 * blocks run.
 */
public class ChatGroupSettingViewModel extends ViewModel implements Promise {

    /**
     * Launch Bundle kept from the last init action; the refresh actions rebuild their init action
     * from it, and it stays null until an init action carries one.
     */
    private Bundle bundle = null;
    private String myTmail = null;
    private String talkerTmail = null;
    private TNPGroupChat tnpGroupChat;
    private MutableLiveData<String> contactCount = new MutableLiveData<>();//群成员数量
    private MutableLiveData<String> groupAddr = new MutableLiveData<>();//群邮箱
    private MutableLiveData<String> cardInGroup = new MutableLiveData<>();//群名片
    private MutableLiveData<Boolean> isCurrentTmailGroupOwner = new MutableLiveData<>();//自己是否是群主
    private MutableLiveData<Integer> inviteCount = new MutableLiveData<>();//群邀请数量
    private MutableLiveData<Integer> groupType = new MutableLiveData<>();//群类型
    private MutableLiveData<TNPGroupChat> liveTnpGroupChat = new MutableLiveData<>();
    /**
     * Set to the quit marker when the group is destroyed or left; observers read this string, not
     * the action that caused it.
     */
    private MutableLiveData<String> actionType = new MutableLiveData<>();
    public MutableLiveData<String> getContactCount() {
        return contactCount;
    }

    public MutableLiveData<String> getGroupAddr() {
        return groupAddr;
    }

    public MutableLiveData<String> getCardInGroup() {
        return cardInGroup;
    }

    public MutableLiveData<Boolean> getIsCurrentTmailGroupOwner() {
        return isCurrentTmailGroupOwner;
    }

    public MutableLiveData<Integer> getInviteCount() {
        return inviteCount;
    }

    public MutableLiveData<String> getActionType() {
        return actionType;
    }

    @Override
    public void resolve(String action, LightBundle lightBundle) {
        if ("action_chat_group_setting_init_data".equals(action)) {

            tnpGroupChat = (TNPGroupChat) lightBundle.getValue(ChatGroupSettingAction.KEY_TNP_GROUP_CHAT);
            bundle = (Bundle) lightBundle.getValue(ChatGroupSettingAction.KEY_INIT_BUNDLE);
            // tnpGroupChat and bundle are already overwritten here, so an init without a Bundle
            // clears the stored Bundle and publishes nothing.
            if (bundle == null) return;

            myTmail = bundle.getString("myTmail");
            talkerTmail = bundle.getString("talkerTmail");

            if (tnpGroupChat != null) {
                liveTnpGroupChat.setValue(tnpGroupChat);
                groupAddr.setValue(tnpGroupChat.getGroupTmail());
                groupType.setValue(tnpGroupChat.getGroupType());
                List<TNPGroupChatMember> tnpGroupChatMemberList = tnpGroupChat.getMembers();
                if (tnpGroupChatMemberList != null) {
                    // The member count is published as text, e.g. a list of 5 members gives "5";
                    // when the list is null the previous count stays.
                    contactCount.setValue(String.valueOf(tnpGroupChatMemberList.size()));
                }
                int inviteCountInt = (int)lightBundle.getValue(ChatGroupSettingAction.KEY_TNP_INVITE_COUNT);
                inviteCount.setValue(inviteCountInt);

                // The owner flag is computed from the chat and myTmail just stored, so it must
                // come after the assignments above.
                boolean currentUserIsGroupOwner = isCurrentTmailGroupOwner();
                isCurrentTmailGroupOwner.setValue(currentUserIsGroupOwner);

                //在后台线程解析自己在群中的群名片
                final String finalMyTmail = myTmail;
                // Copies to final locals so the background Runnable can capture them.
                final TNPGroupChat finalTnpGroupChat = tnpGroupChat;
                TaskDispatcher.exec(new Runnable() {
                    @Override
                    public void run() {

                        // This uses the chat captured when the task was queued, so a later init
                        // does not change the chat it sees.
                        if (finalTnpGroupChat == null || TextUtils.isEmpty(finalMyTmail)) {
                            return;
                        }

                        List<TNPGroupChatMember> tnpGroupChatMemberList = finalTnpGroupChat.getMembers();
                        if (tnpGroupChatMemberList == null) {
                            return;
                        }
                        TNPGroupChatMember tnpMember = null;
                        Iterator iterator = tnpGroupChatMemberList.iterator();
                        // The loop goes on after a match, so each member whose tmail equals
                        // myTmail has its vCard parsed and may post a card name; postValue is used
                        // because this runs off the main thread.
                        while (iterator.hasNext()) {
                            TNPGroupChatMember member = (TNPGroupChatMember) iterator.next();
                            if (TextUtils.equals(finalMyTmail, member.getMemberTmail())) {
                                tnpMember = member;
                                CdtpVCardInfo cartInGroup = ContactManager.getInstance().parseVcard(tnpMember.getMemberVCard());
                                // Only a parsed card with a non-empty N value is posted; otherwise
                                // cardInGroup keeps its earlier value.
                                if (cartInGroup != null && cartInGroup.N != null && !TextUtils.isEmpty(cartInGroup.N.m_value)) {
                                    getCardInGroup().postValue(cartInGroup.N.m_value);//获取群名片
                                }
                            }
                        }
                    }
                });

            }
        }

        // An invite refreshes through a new init action and also asks to reload the
        // business-notice session for this talker and user, the latter even when no Bundle is
        // stored.
        if ("action_invite_join_group".equals(action)) {
            if(bundle != null) {
                ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeInitDataAction(bundle));//刷新附属数据
            }
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.loadSessionAction(talkerTmail, myTmail));
        }

        if ("action_remove_group_member".equals(action)) {
            if(bundle != null) {
                ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeInitDataAction(bundle));//刷新附属数据
            }
        }

        if ("action_group_setting_update_invitee_count".equals(action)) {
            if(bundle != null) {
                ActionDispatcher.getInstance().dispatch(ChatGroupSettingAction.makeInitDataAction(bundle));//刷新附属数据
            }
        }

        // Destroying and quitting the group both map to the same quit marker.
        if("action_destory_group".equals(action) || "action_quit_group".equals(action)) {
            actionType.setValue("live_data_action_type_quit_group");
        }
    }

    /**
     * Rejections are ignored, so a failed action leaves every LiveData unchanged.
     */
    @Override
    public void reject(String action, int code, String message) {

    }

    public MutableLiveData<Integer> getGroupType() {
        return groupType;
    }

    public MutableLiveData<TNPGroupChat> getLiveTnpGroupChat() {
        return liveTnpGroupChat;
    }


    /**
     * The user counts as owner when the chat's creator tmail equals myTmail, or when a member with
     * myTmail has type 1; e.g. creator "a", myTmail "b" and member "b" of type 1 gives true.
     */
    private boolean isCurrentTmailGroupOwner() {
        if ((tnpGroupChat != null && TextUtils.equals(tnpGroupChat.getCreatorTmail(), myTmail)) ||
                (tnpGroupChat != null && tnpGroupChat.getMembers() != null && tnpGroupChat.getMembers().size() > 0 &&
                        isCurrentTmailInGroupOwnerList(tnpGroupChat.getMembers(), myTmail))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true on the first member matching both the tmail and type 1; a matching tmail with
     * any other type keeps the search going.
     */
    private boolean isCurrentTmailInGroupOwnerList(List<TNPGroupChatMember> memberList, String myTmail) {
        for (TNPGroupChatMember groupChatMember : memberList) {
            if (TextUtils.equals(myTmail, groupChatMember.getMemberTmail())) {
                if (groupChatMember.getType() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

}
