/*
 * Plain data holder for a topic: a title, two counts and an ordered list of sections, each
 * wrapping one polymorphic message body. The base type's JSON adapter picks the concrete class of
 * each section's body when it is read back, whatever bodyType holds. Every accessor reads or
 * writes its field directly, with no copying or checks.
 */
package com.calsatec.sdk.body;

import java.io.Serializable;
import java.util.List;

/**
 * 话题消息（内容类型 19）：标题、收件人数、抄送人数与按顺序排列的各段内容。
 */
public class TopicBody extends MessageBody {

    private String title;
    private int receiveCount;
    private int ccCount;
    /**
     * Stored and returned as the same list reference, so callers who change the list from
     * getContent change this body. It stays null until setContent is called.
     */
    private List<TopicContentBody> content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    public int getCcCount() {
        return ccCount;
    }

    public void setCcCount(int ccCount) {
        this.ccCount = ccCount;
    }

    public List<TopicContentBody> getContent() {
        return content;
    }

    public void setContent(List<TopicContentBody> content) {
        this.content = content;
    }

    /**
     * 话题中的一段内容：一个消息体、它的展示类型（bodyType，取值同内容类型：1 文本、3 图片、4 名片、
     * 10 视频、14 文件）与段 id。消息体按自己的类型序列化，故 GIF 放在图片段里也能原样还原。
     */
    public static class TopicContentBody implements Serializable {
        public int bodyType;
        private String bodyId;
        /**
         * Declared as the abstract base type, so any MessageBody subclass can sit here. Nothing in
         * this class checks that it agrees with bodyType.
         */
        private MessageBody body;

        public MessageBody getBody() {
            return body;
        }

        public void setBody(MessageBody body) {
            this.body = body;
        }

        public int getBodyType() {
            return bodyType;
        }

        public void setBodyType(int bodyType) {
            this.bodyType = bodyType;
        }

        public void setBodyId(String bodyId) {
            this.bodyId = bodyId;
        }
    }
}
