/*
 * Outgoing message type that adds a push name, a push flag, @ targets and a report-to-app flag to
 * CTNMessage, all set only through the nested Builder. A builder starts either from session
 * parameters (chat type, sender, receiver, reply id) or by copying an existing message. Fluent
 * setters then fill in the body and flags, and build assigns a 32-character hex id when none is
 * present. Every setter writes into one TNMessage instance and build returns that same object, so
 * later builder calls keep changing a message that may already have been handed out.
 */
package com.calsatec.sdk.message;

import android.text.TextUtils;

import com.calsatec.sdk.body.MessageBody;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 待发送的消息：在 CTNMessage 之上带推送名、是否推送、@ 的对象与是否上报应用。由 {@link Builder} 构建。
 */
public class TNMessage extends CTNMessage {

    private String senderName;
    /**
     * Push defaults to true; only push(false), or copying a TNMessage whose push is off, turns it
     * off.
     */
    private boolean push = true;
    private boolean atAll;
    private ArrayList<Feed> atFeeds;
    private boolean up2App;

    /**
     * 消息构建器。build() 返回同一个消息对象（之后改消息体再 build 得到的是更新过的同一条消息）；
     * 没有消息 id 时生成一个，使发送回执能按 id 找回本地消息。
     */
    public static class Builder {

        /**
         * The single message that every setter writes into and build returns; resetParam and
         * content change it in place and never replace it.
         */
        private final TNMessage message = new TNMessage();

        /**
         * @param chatType    会话类型
         * @param from        发送方（本端）
         * @param to          接收方（对端）
         * @param parentMsgId 回复的消息 id，不是回复时为空
         */
        public Builder(int chatType, String from, String to, String parentMsgId) {
            resetParam(chatType, from, to, parentMsgId);
        }

        /**
         * 以一条已有消息为底（复制其全部字段，包括消息 id 与消息体）。
         */
        public Builder(CTNMessage source) {
            if (source != null) {
                message.setMsgId(source.getMsgId());
                message.setSessionId(source.getSessionId());
                message.setSeqId(source.getSeqId());
                message.setType(source.getType());
                message.setMsgType(source.getMsgType());
                message.setStatus(source.getStatus());
                message.setSendStatus(source.getSendStatus());
                message.setTimestamp(source.getTimestamp());
                message.setMyTmail(source.getMyTmail());
                message.setTalkerTmail(source.getTalkerTmail());
                message.setTmail(source.getTmail());
                message.setFrom(source.getFrom());
                message.setTo(source.getTo());
                message.setParentMsgId(source.getParentMsgId());
                message.setExtJson(source.getExtJson());
                MessageBody body = source.getMsgBody();
                // A parsed body takes precedence; only when the source has none is its raw content
                // string copied as it is.
                if (body != null) {
                    message.setMsgBody(body);
                } else {
                    message.setContent(source.getContent());
                }
                // 保留原消息的内容类型（可能是在消息体之后单独设置的）
                message.setContentType(source.getContentType());
                // The TNMessage-only fields are copied only when the source is a TNMessage, so a
                // plain CTNMessage leaves push on and the other flags off. The @ list is shared by
                // reference, not duplicated.
                if (source instanceof TNMessage) {
                    TNMessage tn = (TNMessage) source;
                    message.senderName = tn.senderName;
                    message.push = tn.push;
                    message.atAll = tn.atAll;
                    message.atFeeds = tn.atFeeds;
                    message.up2App = tn.up2App;
                }
            }
        }

        /**
         * 重设会话类型、收发双方与回复的消息 id。
         */
        public Builder resetParam(int chatType, String from, String to, String parentMsgId) {
            message.setType(chatType);
            message.setFrom(from);
            message.setTo(to);
            // Sender and receiver are also written as own and peer temail, so the sender is
            // treated as the local account.
            message.setMyTmail(from);
            message.setTalkerTmail(to);
            message.setParentMsgId(parentMsgId);
            return this;
        }

        /**
         * 设置消息体，内容类型随之确定。
         */
        public Builder content(MessageBody body) {
            message.setMsgBody(body);
            return this;
        }

        public Builder atAll() {
            message.atAll = true;
            return this;
        }

        public Builder atSomebody(ArrayList<Feed> feeds) {
            message.atFeeds = feeds;
            return this;
        }

        public Builder up2App() {
            message.up2App = true;
            return this;
        }

        public Builder senderName(String name) {
            message.senderName = name;
            return this;
        }

        public Builder push(boolean push) {
            message.push = push;
            return this;
        }

        public TNMessage build() {
            // Only an empty id is replaced, so a copied message keeps its id and acknowledgements
            // still match it; a UUID with its dashes removed is 32 hex characters.
            if (TextUtils.isEmpty(message.getMsgId())) {
                message.setMsgId(UUID.randomUUID().toString().replace("-", ""));
            }
            return message;
        }
    }
}
