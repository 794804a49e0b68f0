/*
 * Handles the add-Tmail actions; each method is bound by @Action to one AddNewTemailAction name
 * and settles the promise it is given. Login only checks the code in the bundle. Registration
 * calls NativeApiServices and maps the returned error code to a resolve, an activation-needed
 * resolve or a rejection with a localized message. Domain lookup fetches the domain list, and
 * default card creation builds a vCard and stores the new card's id. getDomainList saves the
 * Context that createDefaultCard later passes on.
 */
package com.calsatec.register;

import android.content.Context;
import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.tutils.SPUtils;
import com.solbeto.router.Resolve;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpDomain;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddNewTemailViewState extends AbstractViewState {
    public static final String TAG = AddNewTemailViewState.class.getSimpleName();
    /**
     * Context saved by getDomainList and used by createDefaultCard; it is null until
     * ACTION_GET_DOMAIN has run on this instance.
     */
    private Context mContext;

    public AddNewTemailViewState() {
        super();
    }

    @Action(AddNewTemailAction.ACTION_LOGIN)
    public void login(LightBundle bundle, ActionPromise promise) {
        // -1 when the key is absent; only 200 counts as success.
        int code = bundle.getInt("code", -1);
        if (code == 200) {
            promise.resolve(AddNewTemailAction.ACTION_LOGIN, bundle);
        } else {
            promise.reject(AddNewTemailAction.ACTION_LOGIN, code, "登录失败!");
        }
    }

    @Action(AddNewTemailAction.ACTION_REGISTER)
    public void register(LightBundle bundle, ActionPromise promise) {
        String temail = bundle.getString(AddNewTemailAction.KEY_MY_TMAIL, "");
        Context context = (Context) bundle.getValue(AddNewTemailAction.KEY_CONTEXT);
        CdtpError error = null;
        // An empty address skips the call and leaves error null, which is rejected below as a
        // failed registration.
        if (!TextUtils.isEmpty(temail)) {
            error = NativeApiServices.registerTemail(temail);
        }

        // ERROR_NO_ERROR resolves ACTION_REGISTER. ERROR_NEED_ACTIVATE resolves under
        // ACTION_NEED_ACTIVATE so the listener can branch. ERROR_ALREADY_REGISTERED and every
        // other code reject with that code and a matching message.
        if (null == error) {
            String message = context.getResources().getString(R.string.tmail_register_failed);
            promise.reject(AddNewTemailAction.ACTION_REGISTER, -1, message);
        } else if (error.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
            promise.resolve(AddNewTemailAction.ACTION_REGISTER, bundle);
        } else if (error.getErrorCode() == CdtpError.ErrorCode.ERROR_NEED_ACTIVATE) {
            // 412: 账号需要激活
            promise.resolve(AddNewTemailAction.ACTION_NEED_ACTIVATE, bundle);
        } else if (error.getErrorCode() == CdtpError.ErrorCode.ERROR_ALREADY_REGISTERED) {
            String message = context.getResources().getString(R.string.tmail_register_already_registered);
            promise.reject(AddNewTemailAction.ACTION_REGISTER, CdtpError.ErrorCode.ERROR_ALREADY_REGISTERED, message);
        } else {
            String message = context.getResources().getString(R.string.tmail_register_prohibited);
            promise.reject(AddNewTemailAction.ACTION_REGISTER, error.getErrorCode(), message);
        }
    }

    @Action(AddNewTemailAction.ACTION_GET_DOMAIN)
    public void getDomainList(LightBundle bundle, ActionPromise promise) {
        if (bundle == null) {
            bundle = new LightBundle();
        }
        // Kept for createDefaultCard, which hands it to the vCard builder.
        mContext = (Context) bundle.getValue(AddNewTemailAction.KEY_CONTEXT);
        List<CdtpDomain> list = NativeApiServices.ContactServer.jGetDomainList();
        // A null or empty list is treated as a failed request.
        if (list != null && list.size() > 0) {
            // The list goes back to the caller in the same bundle under "domainList".
            bundle.putValue("domainList", list);
            promise.resolve(AddNewTemailAction.ACTION_GET_DOMAIN, bundle);
        } else {
            promise.reject(AddNewTemailAction.ACTION_GET_DOMAIN, -1, "获取DOMAIN失败!");
        }
    }

    @Action(AddNewTemailAction.ACTION_CREATE_DEFAULT_CARD)
    public void createDefaultCard(LightBundle bundle, ActionPromise promise) {
        final String temail = (String) bundle.getValue(AddNewTemailAction.KEY_MY_TMAIL);
        if (!TextUtils.isEmpty(temail)) {
            final CdtpCard card = new CdtpCard();
            card.setTemail(temail);
            // The name is the part of the address before its last @.
            card.setName(getTmailName(temail));
            card.setDefault(true);
            Map<String, Object> content = new HashMap<>();
            // vCard fields: N holds the name and EMAIL#WORK the address.
            content.put("N", card.getName());
            content.put("EMAIL#WORK", card.getTemail());
            MessageModel.getInstance().builderDataToVCardStr(mContext, content, new Resolve<String>() {
                @Override
                public void call(String vcfStr) {
                    card.setContent(vcfStr);
                    // Runs only once the vCard string arrives, so the promise resolves from this
                    // callback rather than when createDefaultCard returns. The id returned by
                    // createMyCard is saved under key_default_card_id.
                    int cardID = ContactManager.getInstance().createMyCard(card);
                    SPUtils.getInstance().put("key_default_card_id", cardID);
                    bundle.putValue(AddNewTemailAction.KEY_MY_TMAIL, temail);
                    promise.resolve(AddNewTemailAction.ACTION_CREATE_DEFAULT_CARD, bundle);
                }
            });
        }
    }

    private String getTmailName(String temail) {
        // Example: "name@domain" gives "name"; an address without @ makes lastIndexOf return -1,
        // and substring then throws.
        int indexOf = temail.lastIndexOf("@");
        return temail.substring(0, indexOf);
    }
}
