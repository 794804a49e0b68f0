/*
 * Listens on the OnCdtpConnectionTopic.onLoginResp subject and, after a successful login, starts a
 * sync of that account's cards through ContactManager.
 */
package com.calsatec.contact;

import com.prinoren.annotation.mq.Subject;
import com.syvero.tdispatcher.TaskDispatcher;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.chat.ContactManager;

public class ContactSubjects {
    @Subject(value = "OnCdtpConnectionTopic.onLoginResp")
    public void onLoginResp(final String temail, int resultCode) {
        // Only code 200 starts the sync, which goes to TaskDispatcher.exec instead of running
        // inline; temail is final so the Runnable can capture it.
        if (resultCode == 200) {
            TaskDispatcher.exec(new Runnable() {
                @Override
                public void run() {
                    IMLog.log_i("ContactSubjects", "init contacts");
                    ContactManager.getInstance().syncMyCards(temail);
                }
            });
        }
    }
}
