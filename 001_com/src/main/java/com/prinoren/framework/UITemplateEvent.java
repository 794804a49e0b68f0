/*
 * Immutable value passed from the main template to window plugins, holding an event type code and
 * the current tab position, both fixed at construction.
 */
package com.prinoren.framework;

/**
 * 主界面模板发给窗口插件的事件：事件类型（插件按 1 点击、2 双击、3 显示、4 隐藏处理）和当前 tab 位置。
 */
public class UITemplateEvent {

    private final int eventType;
    private final int currentTabPosition;

    public UITemplateEvent(int eventType, int currentTabPosition) {
        this.eventType = eventType;
        this.currentTabPosition = currentTabPosition;
    }

    public int getEventType() {
        return eventType;
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }
}
