/*
 * Helpers for outgoing local messages: creating unique ids and filling in a missing sender,
 * receiver, id and time.
 */
package com.calsatec.module.utils;

import android.text.TextUtils;

import com.calsatec.sdk.message.CTNMessage;

import java.util.UUID;

/**
 * 本端消息的辅助：生成消息（体）id，补全要保存的本端消息。
 */
public class MsgUtils {

    /**
     * 新的唯一 id（32 位十六进制）。
     */
    public static String generateId() {
        // A random UUID's 36-character text minus its four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 补全一条本端发出、要存到本地的消息：没有 id 时生成，发送方为我、接收方为对方，没有时间时用当前时间。
     */
    public static void buildSendMessageBean(CTNMessage message) {
        if (message == null) {
            return;
        }
        // Each field is filled only when it is missing, so values the caller already set are kept.
        if (TextUtils.isEmpty(message.getMsgId())) {
            message.setMsgId(generateId());
        }
        if (TextUtils.isEmpty(message.getFrom()) && !TextUtils.isEmpty(message.getMyTmail())) {
            message.setFrom(message.getMyTmail());
        }
        if (TextUtils.isEmpty(message.getTo()) && !TextUtils.isEmpty(message.getTalkerTmail())) {
            message.setTo(message.getTalkerTmail());
        }
        // Zero or a negative value counts as unset.
        if (message.getTimestamp() <= 0) {
            message.setTimestamp(System.currentTimeMillis());
        }
    }
}
