/*
 * Handles the group-card load action for GroupCardDetailFragment. It reads the user's and the
 * group's tmail from the bundle and looks the group up in local storage. It then either resolves
 * with the group added under key_group_chat_info or rejects with code -1 and an empty message,
 * both under the same tag. A null bundle gets no answer at all.
 */
package com.calsatec.chat.view;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.chat.GroupChatManager;

public class GroupCardDetailViewState extends AbstractViewState {

    @Action("GroupCardDetailActioninit_data_create_group")
    public void initData(LightBundle data, ActionPromise promise) {
        if (data != null) {
            String temail = (String) data.getValue("myTmail");
            String groupTmail = (String) data.getValue("groupTmail");
            TNPGroupChat tnpGroupChat = GroupChatManager.getInstance().getGroupInfoFromLocal(temail, groupTmail);
            if (tnpGroupChat != null) {
                data.putValue("key_group_chat_info", tnpGroupChat);
                promise.resolve("GroupCardDetailActioninit_data_create_group", data);
            } else {
                promise.reject("GroupCardDetailActioninit_data_create_group", -1, "");
            }
        }
    }
}
