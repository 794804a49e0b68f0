/*
 * Represents one chat message and keeps two views of its payload in step: the JSON string content
 * and the parsed MessageBody. The body wins when present, because getContent re-serializes it on
 * every call. setContent drops the body, so the next getMsgBody parses the new JSON with whatever
 * contentType is current then. setMsgBody derives both contentType and content from the body's
 * class. The id, sequence, routing and status fields are stored as given, without checks.
 */
package com.calsatec.sdk.message;

import android.text.TextUtils;

import com.calsatec.sdk.body.MessageBody;
import com.calsatec.sdk.util.BeanTransformUtil;

import java.io.Serializable;

/**
 * 一条聊天消息。
 * <ul>
 * <li>type：会话类型（0 单聊、1 群聊、2 话题、50 群通知、51 小助手、103 应用号）；</li>
 * <li>contentType：内容类型（见 BeanTransformUtil），content 为消息体的 JSON，msgBody 为消息体；</li>
 * <li>msgType：0 普通、1 阅后即焚；status：0 正常、2 已撤回；</li>
 * <li>sendStatus：1 已发送、2 发送失败、3 发送中；</li>
 * <li>from / to：发送方与接收方；myTmail / talkerTmail：本端与对端，from 为本端时是自己发的消息。</li>
 * </ul>
 * 可放入 Bundle（Serializable），也可经 Gson 转换；两种方式都保留消息体。
 */
public class CTNMessage implements Serializable {

    private String msgId;
    private String sessionId;
    private long seqId;
    private int type;
    private int contentType;
    private int msgType;
    private int status;
    private int sendStatus;
    private long timestamp;
    private String myTmail;
    private String talkerTmail;
    private String tmail;
    private String from;
    private String to;
    private String parentMsgId;
    private String content;
    private String extJson;
    private int replyCount;
    private int unreadReplyCount;
    /**
     * Cache of the parsed body; null means it has not been parsed yet, was cleared by setContent,
     * or the content could not be parsed.
     */
    private MessageBody msgBody;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMyTmail() {
        return myTmail;
    }

    public void setMyTmail(String myTmail) {
        this.myTmail = myTmail;
    }

    public String getTalkerTmail() {
        return talkerTmail;
    }

    public void setTalkerTmail(String talkerTmail) {
        this.talkerTmail = talkerTmail;
    }

    public String getTmail() {
        return tmail;
    }

    public void setTmail(String tmail) {
        this.tmail = tmail;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getParentMsgId() {
        return parentMsgId;
    }

    public void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    /**
     * 话题或消息的回复数。
     */
    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * 未读的回复数。
     */
    public int getUnreadReplyCount() {
        return unreadReplyCount;
    }

    public void setUnreadReplyCount(int unreadReplyCount) {
        this.unreadReplyCount = unreadReplyCount;
    }

    /**
     * 1 表示自己发出的消息（发送方是本端），否则为 0。
     */
    public int isMyMsg() {
        // A null or empty from gives 0 even when myTmail is also empty, so two missing addresses
        // never count as a match; for example, from "a@x" with myTmail "a@x" gives 1.
        return !TextUtils.isEmpty(from) && TextUtils.equals(from, myTmail) ? 1 : 0;
    }

    /**
     * 消息体的 JSON。有消息体时由消息体生成，因此消息体改动后（如上传完成写回地址）内容随之更新。
     */
    public String getContent() {
        // Regenerating here means a body changed in place, such as one with a filled-in upload
        // address, shows up without a call to setContent; the result also overwrites the stored
        // content field.
        if (msgBody != null) {
            content = BeanTransformUtil.toJson(msgBody);
        }
        return content;
    }

    /**
     * 设置 JSON 内容；消息体随之按内容类型重新解析。
     */
    public void setContent(String content) {
        this.content = content;
        // Dropping the body forces getMsgBody to parse again. Parsing uses the contentType current
        // at that moment, so contentType must be right before the body is next read.
        this.msgBody = null;
    }

    /**
     * 消息体。没有消息体时按 contentType 解析 content 并保存；解析不了为 null。
     */
    public MessageBody getMsgBody() {
        // A successful parse is cached, but a null result is retried on every call, because
        // msgBody stays null and content is still non-empty.
        if (msgBody == null && !TextUtils.isEmpty(content)) {
            msgBody = BeanTransformUtil.parseBody(contentType, content);
        }
        return msgBody;
    }

    /**
     * 设置消息体，内容类型随消息体的类而定。
     */
    public void setMsgBody(MessageBody msgBody) {
        this.msgBody = msgBody;
        // A null body leaves content and contentType unchanged, so getContent returns the old JSON
        // again and getMsgBody parses it anew.
        if (msgBody != null) {
            this.contentType = BeanTransformUtil.getContentType(msgBody.getClass());
            this.content = BeanTransformUtil.toJson(msgBody);
        }
    }
}
