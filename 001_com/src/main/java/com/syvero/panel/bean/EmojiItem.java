/*
 * Serializable value for one emoji, with getters only; the two-argument constructor fills just the
 * icon and description and leaves the pack id, the URLs, the GIF and the zip URL null.
 */
package com.syvero.panel.bean;

import java.io.Serializable;

/**
 * 一个表情：所属表情包 id、静态图（文字表情时即字符本身）与地址、动图与地址、说明，
 * 以及表情包未下载时的压缩包地址。
 */
public class EmojiItem implements Serializable {

    private String emojiPackId;
    private String emojiIcon;
    private String emojiIconUrl;
    private String emojiGif;
    private String emojiGifUrl;
    private String emojiDesc;
    private String zipUrl;

    public EmojiItem() {
    }

    /**
     * 文字表情（如 Unicode 表情字符）：点一下即插入输入框
     */
    public EmojiItem(String emojiIcon, String emojiDesc) {
        this.emojiIcon = emojiIcon;
        this.emojiDesc = emojiDesc;
    }

    public String getEmojiPackId() {
        return emojiPackId;
    }

    public String getEmojiIcon() {
        return emojiIcon;
    }

    public String getEmojiIconUrl() {
        return emojiIconUrl;
    }

    public String getEmojiGif() {
        return emojiGif;
    }

    public String getEmojiGifUrl() {
        return emojiGifUrl;
    }

    public String getEmojiDesc() {
        return emojiDesc;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    /**
     * 动图表情（发成表情消息），否则是插入输入框的文字表情
     */
    public boolean isGif() {
        // Decided by the GIF field, not by the GIF URL. Null or empty means the item is not a GIF,
        // so items from the two-argument constructor never count as GIFs.
        return emojiGif != null && !emojiGif.isEmpty();
    }
}
