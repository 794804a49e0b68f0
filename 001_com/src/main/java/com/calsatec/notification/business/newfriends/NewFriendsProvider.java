/*
 * Wraps calls to the contact module through AndroidRouter using fixed scheme, host and path
 * strings. Each method builds a route, passes parameters in a map, and either calls it or reads
 * its returned value. Binding reads the phone number from a separate route first.
 */
package com.calsatec.notification.business.newfriends;

import android.content.Context;
import android.text.TextUtils;

import com.solbeto.router.AndroidRouter;

import java.util.HashMap;
import java.util.Map;

public class NewFriendsProvider {
    //业务规则
    private final String TOON_SCHEME = "toon";
    private final String HOST = "tcontactProvider";
    private final String BINDTEMAIL_PATH = "/bindTemailMobile";
    private final String OPENNEWFRIENDS_PATH = "/openNewFriendsActivity";
    private final String ISIMPORTED_PATH = "/isImported";

    //数据绑定
    public void bindTemailMobile(String temail) {
        // The phone number comes from a route on a separate host, and the result is cast to
        // String.
        String phoneNum = (String) AndroidRouter.open(TOON_SCHEME, "tcloud", "/getTelephoneNum").getValue();
        // Binding runs only when both the phone number and temail are non-empty; otherwise nothing
        // is sent.
        if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(temail)){
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", phoneNum);
            params.put("temail", temail);
            AndroidRouter.open(TOON_SCHEME, HOST, BINDTEMAIL_PATH, params).call();
        }
    }

    public void openNewFriendsActivity(Context context) {
        // A null context skips the route, so nothing opens.
        if(context != null){
            Map<String, Object> param = new HashMap<>();
            param.put("context", context);
            AndroidRouter.open(TOON_SCHEME, HOST, OPENNEWFRIENDS_PATH, param).call();
        }
    }

    public boolean isImportedMobile() {
        Object value = AndroidRouter.open(TOON_SCHEME, HOST, ISIMPORTED_PATH).getValue();
        // A null route result counts as imported (true); any other value must be a Boolean or the
        // cast throws.
        return value == null ? true : (boolean)value;
    }
}
