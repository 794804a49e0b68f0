/*
 * Serializable argument of the /operateDialogs route, giving the rows of a bottom operation list
 * and whether the user may cancel it.
 */
package com.syvero.toon.view.bean;

import com.solbeto.router.interfaces.IRouter;

import java.io.Serializable;
import java.util.List;

/**
 * 底部操作列表框的内容：各项（按顺序，结果为所选项的下标），以及是否禁止取消
 * （true 时没有“取消”项，返回键与点外部也不能关闭）。
 */
public class TOperateDialogBean implements IRouter, Serializable {

    /**
     * A null list is treated as empty, so the dialog is built with no rows.
     */
    private List<TDialogBean> listStr;
    private boolean notCancel;

    public List<TDialogBean> getListStr() {
        return listStr;
    }

    public void setListStr(List<TDialogBean> listStr) {
        this.listStr = listStr;
    }

    public boolean isNotCancel() {
        return notCancel;
    }

    public void setNotCancel(boolean notCancel) {
        this.notCancel = notCancel;
    }
}
