package com.syvero.panel.bean;

import java.io.Serializable;

/**
 * 我的一个表情包：包 id 与名称，其中的表情按包 id 另取。
 */
public class EmojiPack implements Serializable {

    private String emojiPackId;
    private String name;

    public String getEmojiPackId() {
        return emojiPackId;
    }

    public void setEmojiPackId(String emojiPackId) {
        this.emojiPackId = emojiPackId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
