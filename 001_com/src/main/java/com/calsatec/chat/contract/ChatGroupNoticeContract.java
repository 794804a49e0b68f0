/*
 * Adds to the shared chat contracts one view call that opens the notice menu. It also adds
 * presenter calls that set the title and clear the notices.
 */
package com.calsatec.chat.contract;

/**
 * 群通知会话（聊天类型 50）：只读的通知列表，标题菜单可清空全部通知。
 */
public interface ChatGroupNoticeContract {

    interface View extends ChatBaseContract.View {
        /**
         * 弹出通知会话的菜单（清空通知）
         */
        void showGroupNoticeSetPop(String myTmail, String talkerTmail);
    }

    interface Presenter extends ChatBaseContract.Presenter {
        /**
         * 设置通知会话的标题与头像
         */
        void setGroupNoticeTitle(String title, String avatarId);

        /**
         * 清空通知会话的全部消息
         */
        void onClearGroupNoticeMessage();
    }
}
