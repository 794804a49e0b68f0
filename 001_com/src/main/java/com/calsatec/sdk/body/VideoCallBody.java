/*
 * Call signalling bodies are filled only through setters, with an action string and a nested
 * content object of three text fields. Neither class exposes getters for these values.
 */
package com.calsatec.sdk.body;

import java.io.Serializable;

/**
 * 音视频通话信令消息（内容类型 15）：type 为动作（单聊为 "singleVideoAudio"），callContent 为频道与连接状态。
 */
public class VideoCallBody extends MessageBody {

    private String type;
    /**
     * Null until setCallContent is called.
     */
    private VideoCallContent callContent;

    public void setType(String type) {
        this.type = type;
    }

    public void setCallContent(VideoCallContent callContent) {
        this.callContent = callContent;
    }

    /**
     * 通话内容：频道 id、连接状态与发起方 uid（均为文本）。
     */
    public static class VideoCallContent implements Serializable {
        private String channelId;
        private String linkState;
        private String uid;

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setLinkState(String linkState) {
            this.linkState = linkState;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
