/*
 * Extends the shared chat view and presenter contracts with one method each. The view can switch
 * addresses, and the presenter reports the member count.
 */
package com.calsatec.chat.contract;

/**
 * 群聊页：在通用聊天页之上，标题带群人数，群地址或我的地址变了时换掉会话。
 */
public interface ChatGroupContract {

    interface GroupChatView extends ChatBaseContract.View {
        /**
         * 换成新的我的地址、群地址与聊天类型（会话 id 随之重算）
         */
        void changeChatTmails(String myTmail, String talkerTmail, int chatType);
    }

    interface GroupChatPresenter extends ChatBaseContract.Presenter {
        /**
         * 当前群（已加入的）成员数；不是群成员或没有本地群信息时为 0
         */
        long getCurMemberNum();
    }
}
