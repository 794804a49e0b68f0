/*
 * Handles the "action_save_card" action for the person-info screen. It builds a default card from
 * the payload's name, avatar and temail, and has MessageModel turn those fields into a vCard-style
 * string. Then it updates the card whose id is stored in preferences, or creates a new card and
 * stores its id. The promise resolves with the original payload once that work finishes. A null
 * payload is rejected with code -2.
 */
package com.calsatec.register;

import android.content.Context;

import com.syvero.tutils.SPUtils;
import com.solbeto.router.Resolve;
import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.module.MessageModel;
import com.calsatec.sdk.chat.ContactManager;
import com.calsatec.sdk.entitys.CdtpCard;

import java.util.HashMap;
import java.util.Map;

public class PersonInfoViewState extends AbstractViewState {
    public static final String TAG = PersonInfoViewState.class.getSimpleName();

    /**
     * 保存个人名片
     *
     * @param payload
     * @param promise
     */
    @Action("action_save_card")
    public void getDomainList(final LightBundle payload, final ActionPromise promise) {

        if (payload == null) {
            promise.reject("action_save_card", -2, "传入参数错误");
        } else {

            final CdtpCard card = new CdtpCard();
            String name = payload.getString("key_name", "");
            String avatar = (String) payload.getValue("key_avatar");
            final String temail = (String) payload.getValue("key_temail");
            card.setName(name);
            card.setAvatar(avatar);
            card.setTemail(temail);
            card.setDefault(true);

            // The vCard step runs only with a context. Without one, the promise is neither
            // resolved nor rejected.
            Context context = (Context) payload.getValue("key_context");

            if (context != null) {
                Map<String, Object> myInfo = new HashMap<>();
                // The keys "N", "PHOTO" and "EMAIL#WORK" name the vCard properties that
                // builderDataToVCardStr receives.
                myInfo.put("N", card.getName());
                myInfo.put("PHOTO", card.getAvatar());
                myInfo.put("EMAIL#WORK", card.getTemail());
                // The stored id defaults to -1 when nothing is saved, which sends the flow into
                // the create branch.
                final int cardId = SPUtils.getInstance().getInt("key_default_card_id", -1);
                MessageModel.getInstance().builderDataToVCardStr(context, myInfo, new Resolve<String>() {
                    @Override
                    public void call(String result) {
                        IMLog.log_d(TAG, "vcardStr " + result);
                        card.setContent(result);
                        // A positive stored id updates that card. Otherwise a new card is created,
                        // and a positive returned id is saved. For example, if the first save
                        // creates card 5, later saves update card 5.
                        if (cardId > 0) {
                            card.setCardId(cardId);
                            ContactManager.getInstance().updateMyCard(card);
                        } else {
                            int id = ContactManager.getInstance().createMyCard(card);
                            if (id > 0) {
                                SPUtils.getInstance().put("key_default_card_id", id);
                            }
                        }
                        promise.resolve("action_save_card", payload);
                    }
                });
            }
        }
    }
}
