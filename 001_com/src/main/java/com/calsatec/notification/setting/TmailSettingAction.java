/*
 * Action type for the settings page. getTemailListAction builds the get_temail_list action with an
 * empty bundle, and whoever handles the action fills in the result.
 */
package com.calsatec.notification.setting;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * 设置页的动作：取本机的 temail 列表及各自的昵称（get_temail_list，结果在 s_temail_list）。
 * 账号增减、改昵称、导入证书后由其他页面派发，设置页随之刷新。
 */
public class TmailSettingAction extends AbstractAction {

    public static final String GET_TEMAIL_LIST = "get_temail_list";

    public TmailSettingAction(String name, LightBundle bundle) {
        super(name, bundle);
    }

    public static TmailSettingAction getTemailListAction() {
        return new TmailSettingAction(GET_TEMAIL_LIST, new LightBundle());
    }
}
