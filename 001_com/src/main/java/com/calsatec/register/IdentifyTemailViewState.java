/*
 * Handles the activation action: it checks whether the address belongs to an organisation domain,
 * activates it through the native contact service with the entered code, and reports the outcome
 * on the promise. For organisation addresses, activation alone resolves ACTION_TMAIL_ACTIVATE. For
 * other addresses the address is first registered and, once activated, a default contact card is
 * built from its vCard text, and the promise resolves with ACTION_TMAIL_CREATE_VCARD_SUCCEED
 * instead. Rejections use -1 for an address that is already active and -2 for any other failure.
 */
package com.calsatec.register;

import android.content.Context;
import android.text.TextUtils;

import com.syvero.tutils.SPUtils;
import com.solbeto.router.Resolve;
import com.calsatec.chat.utils.ChatUtils;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.services.NativeApiServices;

import java.util.HashMap;
import java.util.Map;

public class IdentifyTemailViewState extends AbstractViewState {

    private static final String TAG = IdentifyTemailViewState.class.getSimpleName();

    @Action(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE)
    public void activateCode(LightBundle args, ActionPromise promise) {
        String mTempl = args.getString(IdentifyTemailAction.KEY_IDENTIFY_TEMAIL_TMAIL, "");
        String mActiveCode = args.getString(IdentifyTemailAction.KEY_IDENTIFY_TEMAIL_ACTIVETECODE, "");
        // Read once before branching, so both paths refuse an address that is already active.
        boolean activatedTmail = NativeApiServices.ContactServer.isActivatedTmail(mTempl);
        if (ChatUtils.getInstance().isOrgDomain(mTempl)) {
            ActivateOrgAccount(activatedTmail, mTempl, mActiveCode, args, promise);
        } else {
            // Registration is expected to report ERROR_NEED_ACTIVATE; a null result or any other
            // code goes straight to a -2 rejection without attempting activation.
            CdtpError cdtpError = NativeApiServices.registerTemail(mTempl);
            if (cdtpError != null) {
                if (cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NEED_ACTIVATE) {
                    if (activatedTmail) {
                        promise.reject(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE, -1, "已经激活!");
                    } else {
                        CdtpError result = NativeApiServices.ContactServer.activateTemail(mTempl, mActiveCode);
                        if (result.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                            createVcard(args, promise);
                        } else {
                            promise.reject(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE, -2, mTempl + "激活失败!");
                        }
                    }
                } else {
                    promise.reject(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE, -2, mTempl + "激活失败!");
                }
            } else {
                promise.reject(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE, -2, mTempl + "激活失败!");
            }
        }
    }

    /**
     * Builds the default card only when the address is non-empty; the vCard text arrives
     * asynchronously, so the card is stored and the promise resolved inside the callback.
     */
    public void createVcard(LightBundle args, ActionPromise promise) {
        String mCurrentTmail = (String) args.getValue(IdentifyTemailAction.KEY_IDENTIFY_TEMAIL_TMAIL);
        Context context = (Context) args.getValue(IdentifyTemailAction.KEY_IDENTIFY_TEMAIL_CONTEXT);
        if (!TextUtils.isEmpty(mCurrentTmail)) {
            final CdtpCard card = new CdtpCard();
            card.setTemail(mCurrentTmail);
            card.setName(getTmailName(mCurrentTmail));
            card.setDefault(true);
            //数据转换
            final Map<String, Object> vcardData = new HashMap<>();
            // Only the name (N) and work email fields feed the vCard builder.
            vcardData.put("N", card.getName());
            vcardData.put("EMAIL#WORK", card.getTemail());

            //生成vCard并创建名片
            MessageModel.getInstance().builderDataToVCardStr(context, vcardData, new Resolve<String>() {
                @Override
                public void call(String vcardStr) {
                    card.setContent(vcardStr);
                    int result = ContactManager.getInstance().createMyCard(card);
                    // The id returned by createMyCard is saved as the default card id in shared
                    // preferences.
                    SPUtils.getInstance().put("key_default_card_id", result);
                    args.putValue(IdentifyTemailAction.KEY_IDENTIFY_TEMAIL_TMAIL, mCurrentTmail);
                    promise.resolve(IdentifyTemailAction.ACTION_TMAIL_CREATE_VCARD_SUCCEED, args);
                }
            });
        }
    }

    /**
     * Organisation path: no registration step and no card; success resolves ACTION_TMAIL_ACTIVATE
     * with the address written back into args.
     */
    private void ActivateOrgAccount(boolean activatedTmail, String mTempl, String mActiveCode, LightBundle args,
                                    ActionPromise promise) {
        if (activatedTmail) {
            promise.reject(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE, -1, "已经激活!");
        } else {
            CdtpError cdtpError = NativeApiServices.ContactServer.activateTemail(mTempl, mActiveCode);
            if (cdtpError.getErrorCode() == CdtpError.ErrorCode.ERROR_NO_ERROR) {
                args.putValue(IdentifyTemailAction.KEY_IDENTIFY_TEMAIL_TMAIL, mTempl);
                promise.resolve(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE, args);
            } else {
                promise.reject(IdentifyTemailAction.ACTION_TMAIL_ACTIVATE, -2, mTempl + "激活失败!");
            }
        }
    }

    private String getTmailName(String normal) {
        return normal.substring(0, normal.lastIndexOf("@"));
    }


}
