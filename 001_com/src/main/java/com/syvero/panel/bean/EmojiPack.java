/*
 * Serializable holder of a single pack id, exposed only through a getter.
 */
package com.syvero.panel.bean;

import java.io.Serializable;

/**
 * 我的一个表情包：包 id，其中的表情按包 id 另取。
 */
public class EmojiPack implements Serializable {

    private String emojiPackId;

    public String getEmojiPackId() {
        return emojiPackId;
    }
}
