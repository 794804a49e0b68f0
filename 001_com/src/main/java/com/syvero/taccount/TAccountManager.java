/*
 * Plugs the account manager into the window framework as window type 1. It creates one
 * AccountManagerFragment per plugin instance on first request and reuses it. Window events of type
 * 1 are reported to the analytics tracker under the fragment's simple class name.
 */
package com.syvero.taccount;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.prinoren.framework.UITemplateEvent;
import com.prinoren.framework.WindowPlugin;
import com.syvero.taccount.business.accountmanager.AccountManagerFragment;
import com.syvero.tdatacollection.SensorsDataUtils;

public class TAccountManager extends WindowPlugin {
    private Fragment fragment;

    @Override
    public void onWindowEvent(UITemplateEvent event) {
        if(event!=null && event.getEventType()==1)
            SensorsDataUtils.track(AccountManagerFragment.class.getSimpleName());
    }

    @Override
    public Object getWindow(Context context) {
        if(fragment==null)
            fragment=new AccountManagerFragment();
        return fragment;
    }

    @Override
    public int getWindowType() {
        return 1;
    }
}
