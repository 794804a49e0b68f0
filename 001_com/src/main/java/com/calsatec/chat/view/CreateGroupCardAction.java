/*
 * Defines the save-group-card action: a type string plus four payload keys. The factory packs the
 * owner address, group address, vcard text and group name into a LightBundle under those keys, and
 * the handler reads them back by the same keys.
 */
package com.calsatec.chat.view;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * 编辑群名片页的动作：保存群名片（{@link CreateGroupCardViewState} 处理）。
 */
public class CreateGroupCardAction extends AbstractAction {

    public static final String ACTION_SAVE_GROUP_CARD = "CreateGroupCardActionsave_group_card";
    public static final String KEY_OWNER_TMAIL = "ownerTmail";
    public static final String KEY_GROUP_TMAIL = "groupTmail";
    public static final String KEY_VCARD = "vcard";
    public static final String KEY_GROUP_NAME = "groupName";

    public CreateGroupCardAction(String type, LightBundle payload) {
        super(type, payload);
    }

    /**
     * 群主 ownerTmail 把群 groupTmail 的名片存为 vcard，群名为 groupName
     */
    public static CreateGroupCardAction makeSaveGroupCardAction(String ownerTmail, String groupTmail, String vcard,
                                                                String groupName) {
        LightBundle bundle = new LightBundle();
        bundle.putValue(KEY_OWNER_TMAIL, ownerTmail);
        bundle.putValue(KEY_GROUP_TMAIL, groupTmail);
        bundle.putValue(KEY_VCARD, vcard);
        bundle.putValue(KEY_GROUP_NAME, groupName);
        return new CreateGroupCardAction(ACTION_SAVE_GROUP_CARD, bundle);
    }
}
