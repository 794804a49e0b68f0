/*
 * Defines the load-group-info action for the group card page. Its factory packs my address and the
 * group address into a LightBundle under KEY_MY_TMAIL and KEY_GROUP_TMAIL and tags it with
 * ACTION_INIT_DATA.
 */
package com.calsatec.chat.view;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * 群名片页的动作：载入本地的群信息（{@link GroupCardDetailViewState} 处理）。
 */
public class GroupCardDetailAction extends AbstractAction {

    public static final String ACTION_INIT_DATA = "GroupCardDetailActioninit_data_create_group";
    public static final String KEY_MY_TMAIL = "myTmail";
    public static final String KEY_GROUP_TMAIL = "groupTmail";

    public GroupCardDetailAction(String type, LightBundle payload) {
        super(type, payload);
    }

    public static GroupCardDetailAction makeInitDataAction(String myTmail, String groupTmail) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(KEY_MY_TMAIL, myTmail);
        bundle.putValue(KEY_GROUP_TMAIL, groupTmail);
        return new GroupCardDetailAction(ACTION_INIT_DATA, bundle);
    }
}
