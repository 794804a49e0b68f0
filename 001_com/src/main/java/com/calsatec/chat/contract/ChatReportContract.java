/*
 * A standalone view and presenter pair, not built on the shared chat contract. The presenter is
 * asked for the header, background, first page and older pages, and the view receives each result
 * through its show and set methods. onChooseMessage and isChosen let the view toggle and query
 * selection per message. refreshAdapter and showChooseToast give feedback.
 */
package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.sdk.message.CTNMessage;

import java.util.List;

/**
 * 举报：在会话的消息中选出要举报的几条（只读列表，可往前翻页），选中的消息作为页面结果交回。
 */
public interface ChatReportContract {

    interface View extends IBaseView<Presenter> {
        void showHeaderTitle(String headerTitle);

        void showChatMessages(List<CTNMessage> messages);

        void showPullDownMessages(List<CTNMessage> messages, int pullDownIndex);

        void setChatBackground(String chatBackground);

        void showChooseToast(String toastText);

        void refreshAdapter();

        /**
         * 列表有没有消息（有时从底部排起）
         */
        void setChatListMode(boolean hasData);
    }

    interface Presenter extends IBasePresenter<View> {
        void initHeader(String talkerTmail, int chatType);

        void getChatBackground(String myTmail, String talkerTmail, int chatType);

        void getChatMessages(String myTmail, String talkerTmail, int chatType);

        /**
         * 比 firstMsgId 更早的一页
         */
        void getPullDownChatMessages(String myTmail, String talkerTmail, int chatType, String firstMsgId, int offset);

        /**
         * 选中或取消选中一条消息
         */
        void onChooseMessage(CTNMessage message);

        boolean isChosen(CTNMessage message);
    }
}
