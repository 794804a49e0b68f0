package com.calsatec.chat.model;

import com.calsatec.sdk.chat.DataProvider;

/**
 * 聊天背景：会话设置的背景图片的本地路径，由数据层 {@link DataProvider} 保存。
 */
public class ChatSetBackgroundModel {

    /**
     * 会话的背景图片路径；没有设置时为空串
     */
    public String getChatBackground(String sessionId) {
        return DataProvider.getChatBackground(sessionId);
    }
}
