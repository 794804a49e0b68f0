package com.calsatec.notification.noticemore;

import com.calsatec.common.archframework.avs.AbstractAction;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * “更多”面板的动作：小助手数据变了（refresh_assistant_action），面板重新显示小助手一行。
 */
public class NoticeMoreAction extends AbstractAction {

    public static final String REFRESH_ASSISTANT = "refresh_assistant_action";

    public NoticeMoreAction(String name, LightBundle bundle) {
        super(name, bundle);
    }

    public static NoticeMoreAction refreshAssistantAction() {
        return new NoticeMoreAction(REFRESH_ASSISTANT, new LightBundle());
    }
}
