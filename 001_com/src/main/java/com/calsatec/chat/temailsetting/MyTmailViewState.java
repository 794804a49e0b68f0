/*
 * Runs named actions for a single account's settings screen, dispatched to the annotated methods
 * with a LightBundle and an ActionPromise. Every action reads the account address from the bundle
 * key "a_temail_action" and makes a lookup or change through native services or the router.
 * Results go back into the same bundle object under new keys. The nickname, logout and space
 * actions settle the promise before they return, while the findable lookup settles it later from
 * router callbacks. Settled promises carry the action's own name.
 */
package com.calsatec.chat.temailsetting;

import android.text.TextUtils;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.calsatec.chat.bean.UserSpaceBean;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.notification.utils.NoticeCommonUtil;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyTmailViewState extends AbstractViewState {

    @Action("get_nick_name_action")
    public void getNickName(LightBundle lightBundle, ActionPromise promise) {
        String temail = lightBundle.getValue("a_temail_action");
        // The value stored under "a_nick_name" is whatever the "display_name" private setting
        // returns for this address, passed through unchanged.
        String nikeName = NativeApiServices.ContactServer.getPrivateSetting(temail, "display_name");
        lightBundle.putValue("a_nick_name", nikeName);
        promise.resolve("get_nick_name_action", lightBundle);
    }

    @Action("remove_my_temail_action")
    public void removeTemail(LightBundle lightBundle, ActionPromise promise) {
        String temail = lightBundle.getValue("a_temail_action");
        boolean loginOutSuccess = new TmailInitManager().logoutTemail(temail);
        // The contact notice helper and the message model are touched only after a successful
        // logout; on failure only the false flag is written.
        if (loginOutSuccess) {
            lightBundle.putValue("s_login_out_success", true);
            NoticeCommonUtil.makeCertSuccess(Collections.singletonList(temail));
            MessageModel.getInstance().removeCP(temail);
        } else {
            lightBundle.putValue("s_login_out_success", false);
        }
        promise.resolve("remove_my_temail_action", lightBundle);
    }

    @Action("get_phone_findable_status")
    public void getPhoneFindableStatus(LightBundle lightBundle, ActionPromise promise) {
        String temail = lightBundle.getValue("a_temail_action");
        Map<String, Object> param = new HashMap<>();
        param.put("temail",temail);
        // The promise is settled inside the router callbacks, so the result arrives after this
        // method has returned. A router failure rejects with code -1 and the exception's message.
        AndroidRouter.open("toon://tcontactProvider/getTemailFindable",param).call(new Resolve<Boolean>() {
            @Override
            public void call(Boolean searchStatus) {
                lightBundle.putValue("k_phone_findable_status",searchStatus);
                promise.resolve("get_phone_findable_status",lightBundle);
            }
        },new Reject(){
            @Override
            public void call(Exception e) {
                promise.reject(-1,e.getMessage());
            }
        });
    }

    @Action("update_phone_findable_status")
    public static void updatePhoneFindableStatus(LightBundle lightBundle, ActionPromise promise) {
        String temail = lightBundle.getValue("a_temail_action");
        // The stored flag is unboxed into a primitive, and the address and flag are sent to the
        // router under the keys "temail" and "searchStatus".
        boolean searchStatus = lightBundle.getValue("k_phone_findable_status");
        Map<String, Object> param = new HashMap<>();
        param.put("temail",temail);
        param.put("searchStatus",searchStatus);
        AndroidRouter.open("toon://tcontactProvider/setTemailFindable",param).call();
    }

    /**
     * 获取用户空间信息，单位M
     */
    @Action("action_get_user_space_info")
    public void obtainUserSpaceInfo(LightBundle lightBundle, ActionPromise promise) {
        String temail = lightBundle.getValue("a_temail_action");
        // An empty or null address never reaches the native service and is rejected at once with
        // -1 and an empty message.
        if (!TextUtils.isEmpty(temail)) {
            UserSpaceBean userSpaceBean = NativeApiServices.ContactServer.getTemailUserSpace(temail, 1);
            if (null != userSpaceBean) {
                //剩余容量
                float freeSpace = (float) userSpaceBean.getSurplusSpace() / (1024 * 1024f);
                if (freeSpace < 0.01f) {
                    freeSpace = 0f;
                }
                // String.format uses the default locale, so the decimal separator can be a comma
                // on some devices.
                String strSurplusSpace = String.format("%.2f", freeSpace);
                lightBundle.putValue("k_user_space_info", strSurplusSpace);
                promise.resolve("action_get_user_space_info", lightBundle);
            } else {
                promise.reject("action_get_user_space_info", -1, "");
            }
        } else {
            promise.reject("action_get_user_space_info", -1, "");
        }
    }
}
