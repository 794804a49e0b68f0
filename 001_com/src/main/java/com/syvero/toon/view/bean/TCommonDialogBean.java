/*
 * Serializable holder for the text and colors of a prompt dialog, which TCommonDialogView reads
 * once when it builds the dialog. TViewProvider also receives it as the /commonDialogs route
 * argument.
 */
package com.syvero.toon.view.bean;

import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;

/**
 * 通用提示框的内容：标题（可无）、正文、左按钮文字、右按钮文字与颜色
 * （颜色为 0 时用默认色；不设左按钮文字时只有右按钮）。
 */
public class TCommonDialogBean implements IRouter, Serializable {

    /**
     * May be null, and is passed straight to the dialog.
     */
    private String title;
    private String content;
    /**
     * Applied to the message view only when it is non-zero; otherwise the dialog keeps its own
     * color.
     */
    private int contentColor;
    private String leftButText;
    /**
     * A null value reaches the dialog as an empty string, but is reported back unchanged (possibly
     * null) as the cancel tag.
     */
    private String rightButText;
    private int rightButColor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentColor() {
        return contentColor;
    }

    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
    }

    public String getLeftButText() {
        return leftButText;
    }

    public void setLeftButText(String leftButText) {
        this.leftButText = leftButText;
    }

    public String getRightButText() {
        return rightButText;
    }

    public void setRightButText(String rightButText) {
        this.rightButText = rightButText;
    }

    public int getRightButColor() {
        return rightButColor;
    }

    public void setRightButColor(int rightButColor) {
        this.rightButColor = rightButColor;
    }
}
