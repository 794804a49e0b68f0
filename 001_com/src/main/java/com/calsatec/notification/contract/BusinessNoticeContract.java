package com.calsatec.notification.contract;

import android.app.Activity;
import android.content.Context;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.common.view.panel.PanelItem;
import com.calsatec.notification.business.BusinessNoticeAdapter;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.message.CTNMessage;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.message.TmailDetail;

import java.util.List;

/**
 * Contract for the business notice screen. View shows the session list, Presenter handles taps,
 * tab switches and tmail changes, and Model reads and updates stored sessions and unread counts.
 */
public interface BusinessNoticeContract {
    interface View extends IBaseView<Presenter> {
        String getCurrentTmail();

        /**
         * 展示视图
         */
        void showViewType(int viewType);

        void showIvUnReadIcon(boolean unReadIcon);

        void changeCurTmail(PanelItem item);

        /**
         * Reports whether the card list panel is currently open.
         */
        boolean isCardsListPanelShow();

        void scrollToPosition(int position);

        void showSearchView();

        /**
         * Opens the long-press menu for one session. The item the user picks is handled by
         * Presenter.handleCardSelected.
         */
        void showItemLongDialog(CTNSession session);

        /**
         * Pass true to show the no-network tip and false to hide it.
         */
        void showWithoutNetTip(boolean visible);
    }

    /**
     * onShow and onPause follow switching of the bottom tab, not the Activity lifecycle, so they
     * can run while the Activity stays resumed.
     */
    interface Presenter extends IBasePresenter<View> {
        /**
         * 当底栏切换到当前界面
         */
        void onShow();

        /**
         * 当底栏离开当前界面
         */
        void onPause();

        /**
         * 加载数据
         * @param changeUserTmail 是否切换邮箱
         */
        void loadSessions(String tmail, boolean changeUserTmail, boolean scroll);

        /**
         * 切换麦云名片层处理
         * @param tmail 切换后的麦友名片
         */
        void changeMyTmail(String tmail);

        /**
         * 点击 查看会话详情
         * @param session 会话
         */
        void clickToSessionDetail(CTNSession session);

        /**
         * 长按 弹窗对应事件处理
         * @param item 操作会话
         */
        void handleCardSelected(Activity activity, PanelItem item);

        /**
         * 删除会话
         */
        void deleteItem(CTNSession session);

        /**
         * 会话置顶或者取消
         */
        void updateTopChatStatus(CTNSession session);

        /**
         * 更新会话的未读&标记未读状态
         */
        void updateUnReadStatus(CTNSession session, boolean isMark);

        /**
         * 双击tab中底部对应item
         * @param clickIndex 当前点击
         * @param lastIndex 点击之前
         */
        void doubleClickTab(int clickIndex, int lastIndex);

        /**
         * 获取会话 adapter
         */
        BusinessNoticeAdapter getAdapter(Context context);
    }

    /**
     * 业务提醒 model 层处理
     */
    interface Model {
        /**
         * 来自商户、企业、政务(作为查询Key)
         */
        List<CTNSession> getChatConversation(String tmailId, int... chatTypes);

        /**
         * 清除未读邮件数
         * @param sessionId id
         */
        void clearUnreadCount(String sessionId);

        /**
         * 获取所有coversation显示邮件提醒
         */
        List<CTNSession> getSessionListWithoutNotice(String tmailId);

        /**
         * 删除 conversation
         * @param sessionId id
         */
        CdtpError deleteSession(String sessionId);

        /**
         * 更新chatType Top置顶设置
         * @param sessionId id
         */
        void updateChatInterrupt(String sessionId, String tmail, int interrupt);

        /**
         * 更新会话的草稿
         * @param sessionId id
         */
        void updateSessionDraft(String sessionId, String draft);

        /**
         * 切换用户 删除数据
         */
        void deleteSessionByTmail(String tmail);

        /**
         * 获取 与tmail相关的会话
         */
        List<CTNSession> getSessionByTmail(String tmail);

        /**
         * 获取商户 邮件 tmail
         * @param mailAddress 邮件
         * @param myTmail 关联与已绑定 tmail
         * @return tmail
         */
        TmailDetail getTmailForRemark(String mailAddress, String myTmail);

        /**
         * 根据sessionId获取一条会话
         */
        CTNSession getSession(String sessionId);

        /**
         * 更新一条会话
         */
        void updateSession(CTNSession session);

        /**
         * 获取会话消息置顶开关状态
         */
        boolean getSessionTopStatus(String chatId, String interrupt, int interruptFlag);

        /**
         * 会话的未读数
         * @param chatId id
         */
        int getSessionUnReadCount(String chatId);

        /**
         * Sits beside getUnReadCount, which counts only the own tmail's sessions, and
         * getUnreadCountUnContainTmail, which leaves them out. Check which total a caller needs.
         */
        int getUnReadMessageCount(String ownTmail);

        /**
         * 增加一条会话
         * @param ctnMessage 消息
         */
        void addSession(final CTNMessage ctnMessage);

        /**
         * 更新会话草稿&隐藏状态
         * @param chat id
         * @param sessionContent 会话草稿内容
         */
        void updateSessionContent(String chat, String sessionContent);

        /**
         * 更新会话的title 与头像
         */
        void updateSessionTitleAvatar(String sessionId, String title, String avatar);

        /**
         * 获取不包含自己 tmail的未读总数
         * @param ownTmail 自己的tmail
         */
        int getUnreadCountUnContainTmail(String ownTmail);

        /**
         * 获取自己tmail的所有会话群&邮件的未读
         * @param tmail 自己的tmail
         */
        int getUnReadCount(String tmail);

        /**
         * 获取特定 chat Style 的未读数
         * @param talker 对方
         * @param hasNotice 是否包含来自邮箱消息
         */
        int getUnReadNumByTmail(String talker, boolean hasNotice);
    }
}
