/*
 * At startup, re-runs the phone book import on a background task, but only when the imported flag
 * is already set, so a user who never imported has nothing read. Runtime exceptions from the
 * import are logged and swallowed instead of reaching the dispatcher.
 */
package com.syvero.tcontact.provider;

import android.app.Application;

import com.calsatec.common.util.log.IMLog;
import com.syvero.tdispatcher.TaskDispatcher;

/**
 * 联系人模块的启动初始化（TmailInitManager.initMainTmail）：导入过手机通讯录时在后台重新导入一次，
 * 让新存的号码和新绑定了 temail 的号码出现在新的朋友中。
 */
public class TContactApplicationInit {

    public void initContact(final Application application) {
        if (!ContactStore.isImported()) {
            return;
        }
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                try {
                    TContactProvider.importPhoneBook(application);
                } catch (RuntimeException e) {
                    IMLog.log_e("TContactApplicationInit", e, "refresh phone contacts failed");
                }
            }
        });
    }
}
