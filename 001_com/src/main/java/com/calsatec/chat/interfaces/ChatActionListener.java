package com.calsatec.chat.interfaces;

import android.view.View;

import com.calsatec.sdk.message.CTNMessage;

import java.util.List;

/**
 * 聊天消息条目上的操作回调：消息气泡（话题、视频、图片子项）把点击交给聊天页的 presenter。
 */
public interface ChatActionListener {

    /**
     * 点击话题气泡的"回复"
     */
    void onReplyMessage(CTNMessage message);

    /**
     * 播放视频；asFile 为 true 时按文件打开
     */
    void onVideoDisplay(CTNMessage message, View refreshView, boolean asFile);

    /**
     * 浏览话题中的图片：fileId 为被点的图片，messages 为可左右翻看的全部图片
     */
    void onGoTopicImg(View view, String fileId, List<CTNMessage> messages);

    /**
     * 长按消息气泡（弹出复制、转发、删除等操作）
     */
    void onMessageLongClick(CTNMessage message);
}
