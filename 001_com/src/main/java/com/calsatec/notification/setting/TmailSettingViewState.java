/*
 * Serves the get_temail_list action. It reads the account addresses from TmailInitManager and
 * looks up each address's display_name private setting from the contact service to use as its
 * nickname. It then resolves the promise with the resulting UserTamil list, stored in the caller's
 * payload under s_temail_list.
 */
package com.calsatec.notification.setting;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.TmailInitManager;
import com.calsatec.sdk.message.UserTamil;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.ArrayList;
import java.util.List;

public class TmailSettingViewState extends AbstractViewState {

    @Action("get_temail_list")
    public void getTemailList(LightBundle payload, ActionPromise promise){
        TmailInitManager tmailInitManager = new TmailInitManager();
        List<String> temailList = tmailInitManager.getTemails();
        List<UserTamil> userTamilList = new ArrayList<>();
        if (temailList != null) {
            for (String temail : temailList) {
                String nickname = NativeApiServices.ContactServer.getPrivateSetting(temail, "display_name");
                UserTamil userTamil = new UserTamil();
                userTamil.setTmail(temail);
                userTamil.setNickname(nickname);
                userTamilList.add(userTamil);
            }
        }else{
            // A null address list rejects with code -1 and returns without resolving, while an
            // empty list still resolves with an empty result.
            promise.reject(-1, "temail is null");
            return;
        }
        payload.putValue("s_temail_list", userTamilList);
        promise.resolve("get_temail_list", payload);
    }
}
