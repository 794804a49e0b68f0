/*
 * Immutable event carrying the new unread total for the message tab.
 */
package com.calsatec.module.bean;

/**
 * RxBus 事件：底部消息 tab 的未读总数变了。
 */
public class RefreshTabCountEvent {

    private final int count;

    public RefreshTabCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
