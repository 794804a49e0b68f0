/*
 * Defines the action types, error codes and factory methods for the address-entry screen; each
 * factory stores its inputs under plain string keys that InputTemailViewState reads back.
 */
package com.calsatec.register;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * 描述：输入邮箱页面相对应action
 */

public class InputTemailAction extends AbstractAction {

    /**
     * Reject codes sent by InputTemailViewState and matched in InputTemailFragment.reject: -100
     * for a malformed address, -101 for an address whose domain is not known.
     */
    public static final int ERROR_FAILED_EMAIL = -100;
    public static final int ERROR_ACCOUNT_FAILED = -101;
    public final static String ACTION_IS_NEED_ACTIVATE_CODE = "input_temail_is_need_activate_code";
    public final static String ACTION_GET_DOMAIN = "input_temail_get_domain";
    public final static String KEY_CHECK_ACTIVATION_STATUS = "key_checkActivationStatus";

    public final static String ACTION_LOGIN = "input_temail_login";

    public InputTemailAction(String type, LightBundle arguments) {
        super(type, arguments);
    }


    public static InputTemailAction makeGetTmailListAction() {
        LightBundle args = new LightBundle();
        return new InputTemailAction(ACTION_GET_DOMAIN, args);
    }

    /**
     * 是否需要显示激活码界面
     */
    public static InputTemailAction makeIsNeedActiveCodeAction(String userInput) {
        LightBundle args = new LightBundle();
        args.putValue("userInput", userInput);
        return new InputTemailAction(ACTION_IS_NEED_ACTIVATE_CODE, args);
    }


    /**
     * The login handler checks this code and resolves only when it equals 200.
     */
    public static InputTemailAction makeLoginAction(String temail, int code) {
        LightBundle args = new LightBundle();
        args.putValue("code", code);
        args.putValue("temail", temail);
        return new InputTemailAction(ACTION_LOGIN, args);
    }


}
