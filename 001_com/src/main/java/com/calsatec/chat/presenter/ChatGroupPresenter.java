/*
 * Presenter for group chats. It reads group info and members from the local database through one
 * ChatGroupMemberModel. The header takes the group's name and head image, and the input bar is
 * shown only while the user is a member. The settings button opens the settings page tagged with
 * GROUP_SETTING_ACTION. A result with that tag repeats the header and membership checks, so
 * renames and removals show up. The view is dropped on destroy.
 */
package com.calsatec.chat.presenter;

import com.calsatec.chat.bean.TNPGroupChat;
import com.calsatec.chat.contract.ChatGroupContract;
import com.calsatec.chat.model.ChatGroupMemberModel;
import com.calsatec.chat.model.ChatModel;

/**
 * 群聊的 presenter：标题为群名（带人数，见 ChatGroupFragment），群头像；不是群成员（已退出、被移出）时
 * 隐藏输入栏；设置按钮打开群设置。
 */
public class ChatGroupPresenter extends ChatBasePresenter implements ChatGroupContract.GroupChatPresenter {

    /**
     * Passed to the settings page and matched in onFragmentResult, so both must use this same
     * value.
     */
    static final String GROUP_SETTING_ACTION = "GROUP_SETTING_ACTION";

    private ChatGroupContract.GroupChatView mGroupView;
    /**
     * Single model reused for every local group and member lookup.
     */
    private final ChatGroupMemberModel mMemberModel = new ChatGroupMemberModel();

    public ChatGroupPresenter(ChatGroupContract.GroupChatView view) {
        mGroupView = view;
        setChatBaseView(view);
    }

    @Override
    public void setChatInfo(String myTmail, String talkerTmail, int chatType) {
        super.setChatInfo(myTmail, talkerTmail, chatType);
        refreshHeader();
        if (mGroupView != null) {
            // The input bar follows membership, so a user who has left or was removed can't type.
            mGroupView.setIsShowControlBar(mMemberModel.isChatGroupMember(myTmail, talkerTmail));
        }
    }

    /**
     * 标题与头像按本地的群信息
     */
    void refreshHeader() {
        if (mGroupView == null) {
            return;
        }
        // When no local group record exists, name and avatar go to the view as null.
        TNPGroupChat group = mMemberModel.getGroupChatInfoFromDB(mMyTmail, mTalkerTmail);
        String name = group == null ? null : group.getGroupChatName();
        String avatar = group == null ? null : group.getGroupChatHeadImage();
        mGroupView.setChatViewHeader(mMyTmail, mTalkerTmail, name, avatar);
    }

    @Override
    public long getCurMemberNum() {
        // Counts the locally stored members, reading the database again on every call.
        return mMemberModel.getChatGroupMembersFromDB(mMyTmail, mTalkerTmail).size();
    }

    @Override
    public void onNormalIconClick() {
        // Does nothing until the base presenter has a context.
        if (mContext != null) {
            new ChatModel().openChatSettingActivity(mContext, 1, mMyTmail, mTalkerTmail, mSessionId, GROUP_SETTING_ACTION);
        }
    }

    /**
     * 群设置返回：群名、成员可能变了，重设标题；已不是成员时收起输入栏
     */
    @Override
    public void onFragmentResult(String action, Object data) {
        // The base presenter sees every result first; only settings results do the extra work
        // below.
        super.onFragmentResult(action, data);
        if (GROUP_SETTING_ACTION.equals(action) && mGroupView != null) {
            refreshHeader();
            mGroupView.setIsShowControlBar(mMemberModel.isChatGroupMember(mMyTmail, mTalkerTmail));
        }
    }

    @Override
    public void onDestroyPresenter() {
        super.onDestroyPresenter();
        mGroupView = null;
    }
}
