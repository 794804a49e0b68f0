/*
 * Adds one view query, the oldest topic shown, to the shared chat view; the presenter adds
 * nothing.
 */
package com.calsatec.chat.contract;

import com.calsatec.sdk.message.CTNMessage;

/**
 * 话题栏：我的全部话题，点一条进入它的回复。
 */
public interface ChatTopicContract {

    interface ChatTopicView extends ChatBaseContract.View {
        /**
         * 列表中最早的话题；没有时为 null
         */
        CTNMessage getFirstTopicMessage();
    }

    interface ChatTopicPresenter extends ChatBaseContract.Presenter {
    }
}
