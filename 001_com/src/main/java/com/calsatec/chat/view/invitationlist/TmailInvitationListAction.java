/*
 * Packs the request for a group's pending invitations into a LightBundle: my address goes under
 * KEY_INVITE_TEMAIL_TAG and the group address under KEY_INVITE_GROUP_ID, tagged
 * ACTION_GET_INVITE_DATA.
 */
package com.calsatec.chat.view.invitationlist;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * 邀请列表页的动作：取群里已邀请、尚未加入的成员（{@link TmailInvitationListState} 处理）。
 */
public class TmailInvitationListAction extends AbstractAction {

    public static final String ACTION_GET_INVITE_DATA = "TmailInvitationListAction_getInviteData";
    public static final String KEY_INVITE_TEMAIL_TAG = "key_invite_temail";
    public static final String KEY_INVITE_GROUP_ID = "key_invite_group_id";
    /**
     * KEY_INVITE_DATA and ERROR_GC_ERROR are not filled in by the factory below; they are names
     * for other code to use.
     */
    public static final String KEY_INVITE_DATA = "key_invite_data";
    public static final String ERROR_GC_ERROR = "TmailInvitationListAction_error_gc";

    public TmailInvitationListAction(String type, LightBundle payload) {
        super(type, payload);
    }

    public static TmailInvitationListAction getInviteData(String myTmail, String groupTmail) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(KEY_INVITE_TEMAIL_TAG, myTmail);
        bundle.putValue(KEY_INVITE_GROUP_ID, groupTmail);
        return new TmailInvitationListAction(ACTION_GET_INVITE_DATA, bundle);
    }
}
