/*
 * Packs the inputs of the address-activation flow into a LightBundle and wraps them as typed
 * actions for the action dispatcher; IdentifyTemailViewState reads the same keys back, so the key
 * constants here and the reads there must stay in step.
 */
package com.calsatec.register;

import android.content.Context;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

public class IdentifyTemailAction extends AbstractAction {
    /**
     * Every key and action type is this prefix plus a suffix, e.g. ACTION_TMAIL_ACTIVATE is
     * "IdentifyTemailAction_identify_tmail_activate", which keeps these types distinct from other
     * actions.
     */
    public final static String FREFIX = "IdentifyTemailAction";
    public static final String KEY_IDENTIFY_TEMAIL_CONTEXT = FREFIX + "_context";
    public final static String ACTION_TMAIL_ACTIVATE = FREFIX + "_identify_tmail_activate";
    public final static String KEY_IDENTIFY_TEMAIL_TMAIL = FREFIX + "_tmail";
    public final static String KEY_IDENTIFY_TEMAIL_ACTIVETECODE = FREFIX + "_activateCode";
    public final static String ACTION_TMAIL_CREATE_VCARD = FREFIX + "_create_vcard";
    /**
     * Action name the view state resolves with once the card has been created.
     */
    public final static String ACTION_TMAIL_CREATE_VCARD_SUCCEED = FREFIX + "_create_vcard_succeed";

    public IdentifyTemailAction(String type, LightBundle arguments) {
        super(type, arguments);
    }


    public static IdentifyTemailAction makeTmailActivateAction(Context context, String mTmail,String mActivateCode) {
        LightBundle args = new LightBundle();
        args.putValue(KEY_IDENTIFY_TEMAIL_CONTEXT, context);
        args.putValue(KEY_IDENTIFY_TEMAIL_TMAIL, mTmail);
        args.putValue(KEY_IDENTIFY_TEMAIL_ACTIVETECODE, mActivateCode);
        return new IdentifyTemailAction(ACTION_TMAIL_ACTIVATE, args);
    }

    public static IdentifyTemailAction createVcard(Context context, String mTmail) {
        LightBundle args = new LightBundle();
        args.putValue(KEY_IDENTIFY_TEMAIL_TMAIL, mTmail);
        args.putValue(KEY_IDENTIFY_TEMAIL_CONTEXT, context);
        return new IdentifyTemailAction(ACTION_TMAIL_CREATE_VCARD, args);
    }


}
