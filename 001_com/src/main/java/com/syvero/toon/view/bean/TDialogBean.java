/*
 * Serializable description of one row in an operation list dialog. TViewProvider copies the name
 * and color into parallel lists.
 */
package com.syvero.toon.view.bean;

import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;

/**
 * 操作列表框中的一项：文字与文字颜色（0 为默认色）。
 */
public class TDialogBean implements IRouter, Serializable {

    private String name;
    /**
     * A null item in the list is shown as an empty name with color 0.
     */
    private int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
