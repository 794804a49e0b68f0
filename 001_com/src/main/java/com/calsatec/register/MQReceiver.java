/*
 * Receives connection events published on the OnCdtpConnectionTopic subjects and forwards them to
 * MsgDispatcher. A login response also becomes a login action for the flow chosen by
 * TmailInitManager.sLogin_mode.
 */
package com.calsatec.register;

import com.prinoren.annotation.mq.Subject;
import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.push.MsgDispatcher;

public class MQReceiver {
    @Subject("OnCdtpConnectionTopic.onLoginResp")
    public void onLoginResp(String userHash, int result) {
        if (result == 200) {
            MsgDispatcher.getDispatcher().onLoginResp(userHash, result);
        }
        if ("register_new_account_login".equals(TmailInitManager.sLogin_mode)) {
            ActionDispatcher.getInstance().dispatch(AddNewTemailAction.makeLoginAction(userHash, result));
        } else if ("has_account_login".equals(TmailInitManager.sLogin_mode)) {
            ActionDispatcher.getInstance().dispatch(InputTemailAction.makeLoginAction(userHash, result));
        }
    }

    @Subject("OnCdtpConnectionTopic.onLogoutResp")
    public void onLogoutResp(String temail, int resutl) {
        MsgDispatcher.getDispatcher().onLogoutResp(temail, resutl);
    }

    @Subject("OnCdtpConnectionTopic.onConnect")
    public void onConnect() {
        MsgDispatcher.getDispatcher().onConnect();
    }

    @Subject("OnCdtpConnectionTopic.onDisconnect")
    public void onDisconnect(int result, String message) {
        MsgDispatcher.getDispatcher().onDisconnect();
    }
}
