/*
 * Builds the two actions that ChatCreateSingleViewState handles. The init action carries no
 * arguments. The send action packs the receiver tmail, the selected card and the text into a
 * LightBundle under the KEY_ constants, and the view state reads them back by the same keys.
 */
package com.calsatec.chat.view;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.sdk.entitys.CdtpCard;

public class ChatCreateSingleAction extends AbstractAction {
    public static final String ACTION_INIT_DATA = "init_data_chat_create_single";
    public static final String ACTION_SEND_TMAIL = "action_send_tmail_chat_create_single";

    /**
     * Result key that the view state fills with the collected CdtpCard list.
     */
    public static final String KEY_CDTP_CARDS = "key_cdtp_cards";
    public static final String KEY_SEL_CDTP = "key_select_cdtp";
    public static final String KEY_SEND_CONTENT = "key_send_content";
    public static final String KEY_RECEIVE_TMAIL = "key_receive_tmail";

    public ChatCreateSingleAction(String actionName, LightBundle args) {
        super(actionName, args);
    }


    public static ChatCreateSingleAction makeInitDataAction() {
        return new ChatCreateSingleAction(ACTION_INIT_DATA, null);
    }

    /**
     * The view state reads these three values back and casts them to String, CdtpCard and String.
     */
    public static ChatCreateSingleAction makeSendTmailAction(String receiveTmail,
                                                             CdtpCard currSelCdtp,String sendContent){
        LightBundle bundle = new LightBundle();
        bundle.putValue(KEY_RECEIVE_TMAIL,receiveTmail);
        bundle.putValue(KEY_SEL_CDTP,currSelCdtp);
        bundle.putValue(KEY_SEND_CONTENT,sendContent);
        return new ChatCreateSingleAction(ACTION_SEND_TMAIL, bundle);
    }
}
