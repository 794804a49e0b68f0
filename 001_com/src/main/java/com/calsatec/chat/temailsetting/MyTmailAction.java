/*
 * Builds the action objects for one mailbox's settings screen. Each @Action factory puts the
 * mailbox address into a new LightBundle under Keys.A_TEMAIL and pairs it with a string action
 * name; the phone-findable update also carries the switch state. The fragment dispatches these
 * through ActionDispatcher. It tells the results apart by the same action-name constants and reads
 * them back from the payload with the same Keys.
 */
package com.calsatec.chat.temailsetting;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

public class MyTmailAction extends AbstractAction {

    /**
     * Payload keys shared by requests and results. Every factory writes A_TEMAIL. A_NIKE_NAME,
     * S_LOGIN_OUT_SUCCESS and K_USER_SPACE_INFO are only read back from result payloads in the
     * fragment. K_PHONE_FINDABLE_STATUS is written here and also read from the status result.
     */
    interface Keys{
        String A_NIKE_NAME = "a_nick_name";
        String A_TEMAIL = "a_temail_action";
        String S_LOGIN_OUT_SUCCESS = "s_login_out_success";
        String K_PHONE_FINDABLE_STATUS = "k_phone_findable_status";
        String S_JUMP_REGISTER = "s_jump_register";
        String K_USER_SPACE_INFO = "k_user_space_info";
    }

    public MyTmailAction(String action, LightBundle payload) {
        super(action, payload);
    }

    public static final String GET_NIKE_NAME_ACTION = "get_nick_name_action";
    @Action
    public static MyTmailAction getNickNameAction(String temail){
        LightBundle payload = new LightBundle();
        payload.putValue(Keys.A_TEMAIL, temail);
        return new MyTmailAction(GET_NIKE_NAME_ACTION,payload);
    }

    public static final String REMOVE_MY_TEMAIL_ACTION = "remove_my_temail_action";
    @Action
    public static MyTmailAction removeTemailAction(String temail){
        LightBundle payload = new LightBundle();
        payload.putValue(Keys.A_TEMAIL, temail);
        return new MyTmailAction(REMOVE_MY_TEMAIL_ACTION,payload);
    }

    public static final String GET_PHONE_FINDABLE_STATUS = "get_phone_findable_status";
    @Action
    public static MyTmailAction getPhoneFindableStatus(String temail){
        LightBundle payload = new LightBundle();
        payload.putValue(Keys.A_TEMAIL, temail);
        return new MyTmailAction(GET_PHONE_FINDABLE_STATUS,payload);
    }

    public static final String UPDATE_PHONE_FINDABLE_STATUS = "update_phone_findable_status";
    /**
     * The desired switch state goes under K_PHONE_FINDABLE_STATUS, the same key the fragment reads
     * when the status query resolves, so request and result use one key for one meaning.
     */
    @Action
    public static MyTmailAction updatePhoneFindableStatus(String temail,boolean isOpen){
        LightBundle payload = new LightBundle();
        payload.putValue(Keys.A_TEMAIL, temail);
        payload.putValue(Keys.K_PHONE_FINDABLE_STATUS,isOpen);
        return new MyTmailAction(UPDATE_PHONE_FINDABLE_STATUS,payload);
    }

    public static final String ACTION_GET_USER_SPACE_INFO = "action_get_user_space_info";
    @Action
    public static MyTmailAction getUserSpaceInfoAction(String temail){
        LightBundle payload = new LightBundle();
        payload.putValue(Keys.A_TEMAIL,temail);
        return new MyTmailAction(ACTION_GET_USER_SPACE_INFO,payload);
    }
}
