/*
 * Builds named actions for a first-contact chat flow, each carrying a LightBundle payload. The
 * static factories fill the bundle under the shared KEY_ constants and tag it with an ACTION_
 * name, so code handling an action must read back with those same keys.
 */
package com.calsatec.chat.firstcontact;

import android.app.Activity;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.entitys.CdtpCard;

public class FirstContactAction extends AbstractAction{
    /**
     * Payload keys. Callers must pass these constants, not retyped strings, to find a stored
     * value.
     */
    public static final String KEY_ACTIVITY = "key_activity";
    public static final String KEY_DOMAIN_LIST = "key_domain_list";
    public static final String KEY_CDTP_CARDS = "key_cdtp_cards";
    public static final String KEY_MOBILE_CONTACT = "key_mobild_contact";
    public static final String KEY_RECEIVE_TMAIL = "key_receive_tmail";
    public static final String KEY_SEL_CDTP = "key_select_cdtp";
    public static final String KEY_SEND_CONTENT = "key_send_content";
    public static final String KEY_IS_TMAIL_USER = "key_is_tmail_user";

    /**
     * The prefix is joined with no separator, so ACTION_INIT_DATA equals
     * "FirstContactActioninit_data_first_contact".
     */
    private static final String prefix = "FirstContactAction";
    public static final String ACTION_INIT_DATA = prefix + "init_data_first_contact";
    public static final String ACTION_SEND_TMAIL = prefix + "action_send_tmail_first_contact";
    public static final String ACTION_CHECK_TMAIL = prefix + "action_check_tmail";
    public static final String ACTION_APPLY_GROUP = prefix + "action_apply_group";

    public FirstContactAction(String name, LightBundle b) {
        super(name, b);
    }

    /**
     * Only the activity is stored, under KEY_ACTIVITY.
     */
    public static FirstContactAction makeInitDataAction(Activity activity) {
        LightBundle b = new LightBundle();
        b.putValue(KEY_ACTIVITY, activity);
        return new FirstContactAction(ACTION_INIT_DATA, b);
    }

    /**
     * Stores all three arguments without null checks.
     */
    public static FirstContactAction makeSendTmailAction(String receiverTmail, CdtpCard currSelCdtp, String content) {
        LightBundle bd = new LightBundle();
        bd.putValue(KEY_RECEIVE_TMAIL, receiverTmail);
        bd.putValue(KEY_SEL_CDTP, currSelCdtp);
        bd.putValue(KEY_SEND_CONTENT, content);
        return new FirstContactAction(ACTION_SEND_TMAIL, bd);
    }

    /**
     * Reuses KEY_RECEIVE_TMAIL, so the check and send actions read the receiver address the same
     * way.
     */
    public static FirstContactAction makeCheckTmailAction(String receiverTmail) {
        LightBundle bd = new LightBundle();
        bd.putValue(KEY_RECEIVE_TMAIL, receiverTmail);
        return new FirstContactAction(ACTION_CHECK_TMAIL, bd);
    }
}
