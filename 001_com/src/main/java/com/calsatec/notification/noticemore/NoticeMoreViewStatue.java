package com.calsatec.notification.noticemore;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.avs.AbstractViewState;
import com.calsatec.common.archframework.avs.ActionPromise;
import com.calsatec.common.archframework.avs.LightBundle;

/**
 * “更多”面板的状态：刷新动作原样送回，面板据此从 SP（NoticeMoreHelper）重读并重画小助手一行。
 */
public class NoticeMoreViewStatue extends AbstractViewState {

    @Action(NoticeMoreAction.REFRESH_ASSISTANT)
    public void refreshAssistant(LightBundle bundle, ActionPromise promise) {
        promise.resolve(NoticeMoreAction.REFRESH_ASSISTANT, bundle);
    }
}
