/*
 * A serializable holder for a date picker's title and starting time, also typed as IRouter.
 */
package com.syvero.toon.view.bean;

import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;

/**
 * 日期选择框的内容：标题与初始日期（毫秒，0 为今天）。
 */
public class DialogWheelDateBean implements IRouter, Serializable {

    private String title;
    /**
     * Stays 0 unless setTime is called.
     */
    private long time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
