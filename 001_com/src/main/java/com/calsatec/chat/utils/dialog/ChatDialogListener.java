package com.calsatec.chat.utils.dialog;

/**
 * 发送确认框的回调：确认（发送）与取消。
 */
public interface ChatDialogListener {

    void onConfirmListener();

    void onCancelListener();
}
