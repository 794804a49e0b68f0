/*
 * Defines the payload keys and a factory for a save-card action in the action dispatching
 * framework.
 */
package com.calsatec.register;

import android.content.Context;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

public class PersonInfoAction extends AbstractAction {

    public static final String ACTION_SAVE_CARD = "action_save_card";

    public static final String KEY_CONTEXT = "key_context";
    public static final String KEY_TEMAIL = "key_temail";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_AVATAR = "key_avatar";
    public static final String KEY_PERSON_CARD = "key_person_card";
    public static final String KEY_DEFALUT_CARD_ID = "key_default_card_id";

    public PersonInfoAction(String actionId, LightBundle payload) {
        super(actionId, payload);
    }

    /**
     * Packs the context, temail, name and avatar into a LightBundle under the matching KEY_
     * constants and tags the action with ACTION_SAVE_CARD.
     */
    public static PersonInfoAction makeSaveCardAction(Context context, String temail, String name, String avatar) {
        LightBundle payload = new LightBundle();
        payload.putValue(KEY_CONTEXT, context);
        payload.putValue(KEY_TEMAIL, temail);
        payload.putValue(KEY_NAME, name);
        payload.putValue(KEY_AVATAR, avatar);

        return new PersonInfoAction(ACTION_SAVE_CARD, payload);
    }
}
