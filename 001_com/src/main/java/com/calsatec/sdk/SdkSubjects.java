/*
 * Walks the contact service's temail list in order and logs each temail out through ChatManager.
 */
package com.calsatec.sdk;

import android.app.Application;

import com.calsatec.sdk.chat.ChatManager;
import com.calsatec.sdk.entitys.CdtpTemail;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.List;
import java.util.Map;

/**
 * 消息模块的 MQ 订阅者（由 Subject_de31f02f0a99 登记）：宿主发出退出登录事件（System.logoutEvent）时，
 * 退出本机消息客户端上的所有账号，最后一个同时清除本机密钥。
 */
public class SdkSubjects {

    public void logoutEvent(Application application, Map<String, Object> params) {
        List<CdtpTemail> temails = NativeApiServices.ContactServer.jGetMyTmailList();
        for (int i = 0; i < temails.size(); i++) {
            // The flag is true only at the last index. With three temails, indexes 0 and 1 pass
            // false and index 2 passes true. An empty list makes no call at all.
            ChatManager.getInstance().loginOut(temails.get(i).getTemail(), i == temails.size() - 1);
        }
    }
}
