/*
 * Mutable bean for a followed item; feedId stays null and update stays false until their setters
 * run.
 */
package com.calsatec.sdk.message;

import java.io.Serializable;

/**
 * 关注的对象：id 与是否有更新。
 */
public class CTNFollowFeed implements Serializable {

    private String feedId;
    private boolean update;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
