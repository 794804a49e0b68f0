/*
 * Factory for the actions that the group-settings screen sends to ChatGroupSettingState, plus the
 * string keys used to pass data in their bundles. Each make method creates a fresh LightBundle and
 * puts into it the values that the matching @Action handler reads back, such as the init Bundle or
 * the list of tmails. The action type strings must match the @Action values in the state class for
 * dispatch to reach a handler.
 */
package com.calsatec.chat.view;

import android.os.Bundle;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

public class ChatGroupSettingAction  extends AbstractAction {
    /**
     * Every bundle key below is prefixed with the simple class name, for example
     * "ChatGroupSettingActionkey_init_bundle". This keeps the keys distinct from plain keys that
     * other screens put into bundles.
     */
    public static final String prefix = ChatGroupSettingAction.class.getSimpleName();

    /**
     * actions
     */
    public static final String ACTION_SELECT_CARD_IN_GROUP = "action_select_card_in_group";
    public static final String ACTION_INIT_DATA = "action_chat_group_setting_init_data";
    public static final String ACTION_INVITE_JOIN_GROUP ="action_invite_join_group";
    public static final String ACTION_REMOVE_GROUP_MEMBER = "action_remove_group_member";
    public static final String ACTION_QUIT_GROUP = "action_quit_group";
    public static final String ACTION_DESTORY_GROUP = "action_destory_group";

    public static final String ACTION_GROUP_UPDATE ="action_group_update";

    public static final String ACTION_UPDATE_INVITEE_COUNT = "action_group_setting_update_invitee_count";

    /**
     * live action
     */
    public static final String LIVE_DATA_ACTION_TYPE_QUIT_GROUP = "live_data_action_type_quit_group";

    /**
     * bundle's key
     */
    public static final String KEY_INIT_BUNDLE = prefix + "key_init_bundle";
    /**
     * Set by ChatGroupSettingState.initData on the outgoing bundle only when the group chat, the
     * session, and a non-empty member list are found.
     */
    public static final String KEY_TNP_GROUP_CHAT = prefix + "key_tnp_group_chat";
    public static final String KEY_CTN_SESSIONID = prefix + "key_ctn_sessionid";
    public static final String KEY_TNP_GROUP_MEMBER = prefix + "key_tnp_group_member";
    public static final String KEY_SELECT_CARD_IN_GROUP = prefix + "key_select_card_in_group";

    /**
     * 邀请tmail列表
     */
    public static final String KEY_JOIN_TMAILS = prefix + "key_join_tmails";


    /**
     * 邀请次数
     */
    public static final String KEY_TNP_INVITE_COUNT = prefix +"key_invite_count";

    /**
     * 删除群成员--自己tmail
     */
    public static final String KEY_MY_TMAIL = prefix + "key_my_tmail";

    /**
     * 删除群成员--群tmail
     */
    public static final String KEY_GROUP_TMAIL = prefix + "key_group_tmail";

    public ChatGroupSettingAction(
            String type,
            LightBundle payload) {
        super(type, payload);
    }

    /**
     * The Bundle passed in must carry "myTmail", "talkerTmail" and "session_id"; the state
     * resolves the group from these.
     */
    public static ChatGroupSettingAction makeInitDataAction(Bundle bundle){
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_INIT_BUNDLE,bundle);
        return new ChatGroupSettingAction(ACTION_INIT_DATA,lightBundle);
    }

    public static ChatGroupSettingAction makeSelectCardInGroupAction(){
        LightBundle lightBundle = new LightBundle();
        return new ChatGroupSettingAction(ACTION_SELECT_CARD_IN_GROUP,lightBundle);
    }

    /**
     * The state passes the list to the member model; a null list produces neither resolve nor
     * reject.
     */
    public static ChatGroupSettingAction makeInviteJoinGroupAction(
            List<TmailDetail> joinTmails){
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_JOIN_TMAILS,joinTmails);
        return new ChatGroupSettingAction(ACTION_INVITE_JOIN_GROUP,lightBundle);
    }

    public static ChatGroupSettingAction makeGroupMemberUpdate() {
        LightBundle lightBundle = new LightBundle();
        return new ChatGroupSettingAction(ACTION_GROUP_UPDATE,lightBundle);
    }

    public static ChatGroupSettingAction makeQuitGroupAction(String myTmail, String replyTo) {
        LightBundle lightBundle = new LightBundle();
        return new ChatGroupSettingAction(ACTION_QUIT_GROUP,lightBundle);
    }

    public static ChatGroupSettingAction makeDestoryGroupAction(String myTmail, String replyTo) {
        LightBundle lightBundle = new LightBundle();
        return new ChatGroupSettingAction(ACTION_DESTORY_GROUP,lightBundle);
    }

    /**
     * The members to remove travel under KEY_JOIN_TMAILS, the same key as invitees, and that is
     * the key the remove handler reads.
     */
    public static ChatGroupSettingAction makeRemoveGroupMemberAction(String myTmail, String replyTo, List<TmailDetail> tmailDetailList) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_MY_TMAIL, myTmail);
        lightBundle.putValue(KEY_GROUP_TMAIL, replyTo);
        lightBundle.putValue(KEY_JOIN_TMAILS, tmailDetailList);
        return new ChatGroupSettingAction(ACTION_REMOVE_GROUP_MEMBER,lightBundle);
    }



    /**
     * The state handler resolves this bundle back unchanged, so the view receives the group tmail
     * it sent.
     */
    public static ChatGroupSettingAction makeUpdateInviteAction(String groupTmail) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_GROUP_TMAIL, groupTmail);
        return new ChatGroupSettingAction(ACTION_UPDATE_INVITEE_COUNT,lightBundle);
    }

}
