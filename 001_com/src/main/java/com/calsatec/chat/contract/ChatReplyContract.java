/*
 * Adds no view methods. The presenter is given the reply session and parent message, and is told
 * again when the page is left.
 */
package com.calsatec.chat.contract;

/**
 * 回复页：一条消息（或一个话题）下的回复。
 */
public interface ChatReplyContract {

    interface ChatReplyView extends ChatBaseContract.View {
    }

    interface ChatReplyPresenter extends ChatBaseContract.Presenter {
        /**
         * 回复所在的会话与被回复的消息
         */
        void setReplyIds(String sessionId, String parentMsgId);

        /**
         * 离开回复页：回复读过了，不再计未读
         */
        void quitReplySession(String sessionId, String parentMsgId);
    }
}
