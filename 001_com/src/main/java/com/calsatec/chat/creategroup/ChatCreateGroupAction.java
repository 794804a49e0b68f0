/*
 * Builds the two requests the group-creation screen sends. Each request pairs a tag string with a
 * LightBundle payload, and the tag routes it to the handler in ChatCreateGroupViewState whose
 * @Action annotation names the same tag. The init request carries no payload. The create request
 * packs the chosen card, address, name, avatar, calling context and group type under the KEY_
 * constants that the handler reads back.
 */
package com.calsatec.chat.creategroup;

import android.content.Context;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.entitys.CdtpCard;

public class ChatCreateGroupAction extends AbstractAction {

    // Action标识：初始化数据
    public static final String ACTION_INIT_DATA = "init_data_create_group";
    // Action标识：创建群
    public static final String ACTION_CREATE_GROUP_ACTION = "action_create_group";

    // KEY：创建群时，所选的名片信息
    public static final String KEY_CARD_INFO = "create_group_card_info";
    // KEY：创建群时，群地址
    public static final String KEY_GROUP_ADDRESS = "create_group_group_address";
    // KEY：创建群时，群名字
    public static final String KEY_GROUP_NAME = "create_group_group_name";
    // KEY：创建群时，群头像
    public static final String KEY_GROUP_AVATAR = "create_group_group_avatar";
    // KEY：创建群时，来源 context
    public static final String KEY_CONTEXT = "create_group_context";
    //KEY: creat group type
    public static final String KEY_GROUP_TYPE = "key_group_type";

    /**
     * ChatCreateGroupAction的初始化
     *
     * @param actionTag 标识
     * @param data      数据
     */
    public ChatCreateGroupAction(String actionTag, LightBundle data) {
        super(actionTag, data);
    }

    /**
     * 制作Action：初始化数据
     *
     * @return Action
     */
    public static ChatCreateGroupAction makeInitDataAction() {
        // Passes a null bundle, and the init handler substitutes an empty one.
        return new ChatCreateGroupAction(ACTION_INIT_DATA, null);
    }


    /**
     * The handler reads groupType back with getInt and a default of 0, so 0 and 1 here match the
     * friend and open choices made on the selection screen.
     */
    public static ChatCreateGroupAction makeCreateGroupAction(Context context, CdtpCard cardInfo, String
            groupAddress, String groupName, int groupType, String groupAvatar) {

        LightBundle data = new LightBundle();

        data.putValue(KEY_CARD_INFO, cardInfo);
        data.putValue(KEY_GROUP_ADDRESS, groupAddress);
        data.putValue(KEY_GROUP_NAME, groupName);
        data.putValue(KEY_GROUP_AVATAR, groupAvatar);
        // The context travels in the bundle because the handler passes it on when it builds the
        // group vCard.
        data.putValue(KEY_CONTEXT, context);
        data.putValue(KEY_GROUP_TYPE, groupType);
        return new ChatCreateGroupAction(ACTION_CREATE_GROUP_ACTION, data);
    }

}
