/*
 * Builds the actions of the add-Tmail flow. Each action name is the class prefix plus a suffix.
 * Each factory packs into a LightBundle the values that the matching handler in
 * AddNewTemailViewState reads: the Tmail address, a login result code or a Context.
 */
package com.calsatec.register;

import android.content.Context;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

public class AddNewTemailAction extends AbstractAction {
    /**
     * The prefix keeps names apart from other action classes; for example, ACTION_ON_LOGIN is
     * "AddNewTemailAction_on_login".
     */
    private static final String prefix = "AddNewTemailAction_";
    public static final String ACTION_LOGIN = prefix + "action_add_new_tmail_login";
    public static final String ACTION_ON_LOGIN = prefix + "on_login";
    public static final String ACTION_ON_REGISTER = prefix + "on_register";
    public static final String ACTION_REGISTER = prefix + "action_add_new_tmail_register";
    public static final String ACTION_NEED_ACTIVATE = prefix + "action_need_activate";

    public static final String ACTION_GET_DOMAIN = prefix + "action_add_new_tmail_get_domain";
    public static final String ACTION_CREATE_DEFAULT_CARD = prefix + "action_add_new_tmail_create_default_card";

    public static final String KEY_MY_TMAIL = "key_my_temail";
    /**
     * AddNewTemailViewState.login reads this key by the literal "code", so the two must stay the
     * same.
     */
    private static final String KEY_CODE = "code";
    public static final String KEY_CONTEXT = "context";

    public AddNewTemailAction(String action, LightBundle bundle) {
        super(action, bundle);
    }

    public static AddNewTemailAction makeLoginAction(String temail, int code) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_CODE, code);
        lightBundle.putValue(KEY_MY_TMAIL, temail);
        return new AddNewTemailAction(ACTION_LOGIN, lightBundle);
    }

    /**
     * The register handler uses the stored Context to load its localized error messages.
     */
    public static AddNewTemailAction makeRegisterAction(Context context, String temail) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_MY_TMAIL, temail);
        lightBundle.putValue(KEY_CONTEXT, context);
        return new AddNewTemailAction(ACTION_REGISTER, lightBundle);
    }

    /**
     * Produces ACTION_GET_DOMAIN; its handler keeps the Context for later use by
     * createDefaultCard.
     */
    public static AddNewTemailAction makeGetTmailListAction(Context context) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_CONTEXT, context);
        return new AddNewTemailAction(ACTION_GET_DOMAIN, lightBundle);
    }

    public static AddNewTemailAction makeCreateDefaultCardAction(String temail) {
        LightBundle lightBundle = new LightBundle();
        lightBundle.putValue(KEY_MY_TMAIL, temail);
        return new AddNewTemailAction(ACTION_CREATE_DEFAULT_CARD, lightBundle);
    }
}
