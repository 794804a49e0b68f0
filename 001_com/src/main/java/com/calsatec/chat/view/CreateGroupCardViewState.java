/*
 * Handles the save-group-card action as a strict sequence. It reads the four payload values, then
 * checks that owner and group are given and that the locally stored group's creator is the owner.
 * Next it renames the group and uploads the card. Only after both succeed does it update the
 * owner's group session title and image and resolve with the unchanged payload. Each failure
 * rejects the promise and stops.
 */
package com.calsatec.chat.view;

import android.text.TextUtils;

import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.chat.ChatDBManager;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.entitys.CdtpVCardInfo;
import com.calsatec.sdk.services.NativeApiServices;

/**
 * 保存群名片：群服务改群名，存下新的群名片（群主与群成员读到的都是它）；群主自己的群会话换上
 * 新的名字与头像（名片的 PHOTO）。
 * 只有群主能改；失败时按群服务的错误码 reject。
 */
public class CreateGroupCardViewState extends AbstractViewState {

    @Action(CreateGroupCardAction.ACTION_SAVE_GROUP_CARD)
    public void saveGroupCard(LightBundle data, ActionPromise promise) {
        // A null payload leaves all four values null, which the check below rejects as invalid.
        String owner = data == null ? null : (String) data.getValue(CreateGroupCardAction.KEY_OWNER_TMAIL);
        String group = data == null ? null : (String) data.getValue(CreateGroupCardAction.KEY_GROUP_TMAIL);
        String vcard = data == null ? null : (String) data.getValue(CreateGroupCardAction.KEY_VCARD);
        String name = data == null ? null : (String) data.getValue(CreateGroupCardAction.KEY_GROUP_NAME);
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(group)) {
            promise.reject(CreateGroupCardAction.ACTION_SAVE_GROUP_CARD, CdtpError.ErrorCode.ERROR_INVALID_PARAM,
                    "群地址与群主不能为空");
            return;
        }
        com.calsatec.chat.bean.TNPGroupChat info = NativeApiServices.GroupServer.getGroupInfoFromLocal(owner, group);
        // Missing local group info is reported as forbidden, the same as a different creator.
        if (info == null || !TextUtils.equals(info.getCreatorTmail(), owner)) {
            promise.reject(CreateGroupCardAction.ACTION_SAVE_GROUP_CARD, CdtpError.ErrorCode.ERROR_FORBIDDEN, "只有群主可以修改群名片");
            return;
        }
        CdtpError error = NativeApiServices.GroupServer.updateGroupChat(group, name, null, null);
        // The card is sent only after the rename returned ERROR_NO_ERROR; a failed rename keeps
        // its own error for the reject below.
        if (error != null && error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
            error = NativeApiServices.GroupServer.updateGroupCard(group, vcard);
        }
        if (error == null || error.getErrorCode() != CdtpError.ErrorCode.ERROR_NO_ERROR) {
            // A null error object is reported as code -1 with an empty message.
            promise.reject(CreateGroupCardAction.ACTION_SAVE_GROUP_CARD,
                    error == null ? -1 : error.getErrorCode(), error == null ? "" : error.getDescription());
            return;
        }
        // The photo comes from the parsed card's PHOTO field; an empty vcard, a card that fails to
        // parse, or one without PHOTO gives null.
        CdtpVCardInfo card = TextUtils.isEmpty(vcard) ? null : ContactManager.getInstance().parseVcard(vcard);
        String photo = card != null && card.PHOTO != null ? card.PHOTO.m_value : null;
        ChatDBManager.updateSessionTitleAndImage(ChatUtils.getSession(1, owner, group),
                TextUtils.isEmpty(name) ? info.getGroupChatName() : name, photo);
        promise.resolve(CreateGroupCardAction.ACTION_SAVE_GROUP_CARD, data);
    }
}
