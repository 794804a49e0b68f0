package com.calsatec.notification.noticemore;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * “更多”面板的状态：小助手的数据存在 SP（NoticeMoreHelper），刷新动作读出当前的小助手会话放进结果
 * （s_assistant_session，没有小助手时为 null），面板据此重画小助手一行。
 */
public class NoticeMoreViewStatue extends AbstractViewState {

    @Action(NoticeMoreAction.REFRESH_ASSISTANT)
    public void refreshAssistant(LightBundle bundle, ActionPromise promise) {
        bundle.putValue("s_assistant_session", NoticeMoreHelper.getAssistant());
        promise.resolve(NoticeMoreAction.REFRESH_ASSISTANT, bundle);
    }
}
