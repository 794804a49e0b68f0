/*
 * Handles the account-manager actions and returns each payload to the bound fragment. Only loading
 * adds data, the stored account list; the add and update actions pass their payload through
 * unchanged, so the fragment reads exactly the keys the dispatcher set.
 */
package com.syvero.taccount.business.accountmanager;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.utils.AccountLocalStore;

import java.util.List;

public class AccountManagerViewState extends AbstractViewState{

    @Action("AccountManagerActions_LOAD_DATA")
    public void loadData(LightBundle payload,ActionPromise promise){
        // Read fresh from the local store on every load and resolved under the key the fragment's
        // loadData expects.
        List<NewAccount> accountList = AccountLocalStore.getAccountList();
        payload.putValue("S_ACCOUNT_LIST",accountList);
        promise.resolve(payload);
    }
    @Action("AccountManagerActions_ADD_NEW_ACCOUNT")
    public void addNewAccount(LightBundle payload,ActionPromise promise){
        promise.resolve(payload);
    }
    @Action("AccountManagerActions_UPDATA_ACCOUNT_INFO")
    public void updataAccountInfo(LightBundle payload,ActionPromise promise){
        promise.resolve(payload);
    }
}
