/*
 * Presenter for the read-only group-notice conversation. It always hides the input bar and starts
 * the header with DEFAULT_TITLE, then setGroupNoticeTitle swaps in a better title from the stored
 * session or the caller. Title and icon clicks both ask the view for the settings popup, and
 * clearing goes through the base model. The view is dropped on destroy, and every view call checks
 * for null first.
 */
package com.calsatec.chat.presenter;

import android.text.TextUtils;

import com.calsatec.chat.contract.ChatGroupNoticeContract;
import com.calsatec.sdk.chat.ChatDBManager;

/**
 * 群通知会话（聊天类型 50）的 presenter：只读的通知列表；标题为"群通知"，点标题弹出清空菜单。
 */
public class ChatGroupNoticePresenter extends ChatBasePresenter implements ChatGroupNoticeContract.Presenter {

    /**
     * Fallback title, used when neither the stored session nor the caller gives a non-empty title.
     */
    static final String DEFAULT_TITLE = "群通知";

    private ChatGroupNoticeContract.View mNoticeView;

    public ChatGroupNoticePresenter(ChatGroupNoticeContract.View view) {
        mNoticeView = view;
        setChatBaseView(view);
    }

    @Override
    public void setChatInfo(String myTmail, String talkerTmail, int chatType) {
        super.setChatInfo(myTmail, talkerTmail, chatType);
        if (mNoticeView != null) {
            // Notices can't be answered, so the input bar stays hidden.
            mNoticeView.setIsShowControlBar(false);
            mNoticeView.setChatViewHeader(myTmail, talkerTmail, DEFAULT_TITLE, null);
        }
    }

    /**
     * 标题：会话有名字时用会话的名字
     */
    @Override
    public void setGroupNoticeTitle(String title, String avatarId) {
        if (mNoticeView == null) {
            return;
        }
        String sessionTitle = null;
        // The title is null when there is no session id or no stored session for it.
        if (!TextUtils.isEmpty(mSessionId) && ChatDBManager.getSession(mSessionId) != null) {
            sessionTitle = ChatDBManager.getSession(mSessionId).getTitle();
        }
        // Order is session title, then caller's title, then default. For example, session title
        // "A" with title "B" shows "A", and no session title with an empty title shows
        // DEFAULT_TITLE.
        String shown = !TextUtils.isEmpty(sessionTitle) ? sessionTitle : TextUtils.isEmpty(title) ? DEFAULT_TITLE : title;
        // The header is left as it is when the chosen text equals the title passed in.
        if (!TextUtils.equals(shown, title)) {
            mNoticeView.setChatViewHeadTitle(shown);
        }
    }

    @Override
    public void onClearGroupNoticeMessage() {
        // Clears this conversation's messages by session id, both addresses and chat type.
        mChatBaseModel.clearChatMessage(mSessionId, mTalkerTmail, mMyTmail, mChatType);
    }

    @Override
    public void onNormalTitleClick() {
        if (mNoticeView != null) {
            mNoticeView.showGroupNoticeSetPop(mMyTmail, mTalkerTmail);
        }
    }

    @Override
    public void onNormalIconClick() {
        // The icon behaves the same as the title.
        onNormalTitleClick();
    }

    @Override
    public void onDestroyPresenter() {
        super.onDestroyPresenter();
        // Once this is null, the view-facing methods here do nothing.
        mNoticeView = null;
    }
}
