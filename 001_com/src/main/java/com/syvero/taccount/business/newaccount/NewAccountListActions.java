/*
 * Builds the typed actions for the account-directory screen. Each factory fixes a type string and
 * fills a LightBundle payload, and the private constructor leaves these factories as the only way
 * to create one.
 */
package com.syvero.taccount.business.newaccount;

import android.app.Activity;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * 添加账号（账号目录）页的动作，由 NewAccountListViewState 处理：读取账号目录、显示或隐藏搜索栏、
 * 用一个 TAIP 地址添加账号。
 */
public class NewAccountListActions extends AbstractAction {

    private NewAccountListActions(String type, LightBundle payload) {
        super(type, payload);
    }

    public static NewAccountListActions loadData() {
        return new NewAccountListActions("NewAccountActions_LOAD_DATA", new LightBundle());
    }

    public static NewAccountListActions changeHeadShow(boolean show) {
        LightBundle payload = new LightBundle();
        payload.putValue("A_CHANGE_HEAD_SHOW", show);
        return new NewAccountListActions("NewAccountActions_CHANGE_HEAD_SHOW", payload);
    }

    public static NewAccountListActions addTaipUrl(Activity activity, String taipUrl) {
        LightBundle payload = new LightBundle();
        // The action keeps a strong reference to this Activity for as long as the action object
        // lives.
        payload.putValue("A_ACTIVITY", activity);
        payload.putValue("A_TAIP_URL", taipUrl);
        // Unlike the other two types, this one has no NewAccountActions_ prefix, so code that
        // matches on it must use the exact string.
        return new NewAccountListActions("ADD_TAIP_URL", payload);
    }
}
