/*
 * Mutable Serializable pair of an id and a display title. Both stay null until set, and without an
 * equals override, two Feeds with the same id are distinct objects to collections.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;

/**
 * 一个可被 @ 或转让的对象：id 与显示名（@ 时按显示名在文本中匹配）。
 */
public class Feed implements Serializable {

    private String feedId;
    private String title;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
