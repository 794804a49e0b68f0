package com.calsatec.sdk.listener;

import com.calsatec.sdk.message.CTNMessage;

import java.util.HashMap;

/**
 * MsgDispatcher 交给上层（ChatManager）的会话级事件回调。
 */
public interface ChatCallback {

    /** 同步到一条消息；needCallback 表示是否还要通知界面 */
    void onSyncedMessage(CTNMessage message, boolean needCallback);

    /** 按通知分类过滤出的消息 */
    void onFilterNoticeMsg(int topCatalog, int subCatalog, CTNMessage message, String messageGson);

    /** 埋点信息 */
    void daInfo(String daName, HashMap<String, String> mapInfo);

    /**
     * 通知事件：event 1 会话状态同步完成（value 为 1，data 为会话 id）；event 4 同步完成，
     * value 为 MsgDispatcher.SessionChangeAction（2 会话列表、3 未读数）。
     */
    void noticeEvent(int event, int value, String data);

    /** 热门会话已更新 */
    void onHotSessionResp();
}
