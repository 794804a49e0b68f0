/*
 * Builds the typed actions for the account-management screen. Each factory pairs a fixed type
 * string with a LightBundle payload, and the private constructor forces callers through these
 * factories.
 */
package com.syvero.taccount.business.accountmanager;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.entitys.ToonAccountInfo;

/**
 * 账号管理页的动作（由 AccountManagerViewState 处理，结果回到 AccountManagerFragment）：
 * 读取本地账号、加入一个新账号、更新主账号信息。
 */
public class AccountManagerActions extends AbstractAction {

    private AccountManagerActions(String type, LightBundle payload) {
        super(type, payload);
    }

    public static AccountManagerActions loadData() {
        // Loading sends an empty bundle rather than null.
        return new AccountManagerActions("AccountManagerActions_LOAD_DATA", new LightBundle());
    }

    public static AccountManagerActions addNewAccount(NewAccount account) {
        LightBundle payload = new LightBundle();
        // The payload key and the type string are the contract with whatever consumes the action,
        // so renaming either one on only one side breaks the match.
        payload.putValue("A_ADD_NEW_ACCOUNT", account);
        return new AccountManagerActions("AccountManagerActions_ADD_NEW_ACCOUNT", payload);
    }

    public static AccountManagerActions updateToonAccountInfo(ToonAccountInfo info) {
        LightBundle payload = new LightBundle();
        payload.putValue("A_TOON_ACCOUNT_INFO", info);
        return new AccountManagerActions("AccountManagerActions_UPDATA_ACCOUNT_INFO", payload);
    }
}
