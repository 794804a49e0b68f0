package com.calsatec.notification.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calsatec.common.archframework.avs.ActionDispatcher;

/**
 * 会话页的网络变化监听：系统广播网络连接变化（CONNECTIVITY_ACTION）时派发 connectivity_action，
 * ViewState 查看当前是否联网，界面据此显示或隐藏“网络不可用”提示。
 */
public class NetBroadcastReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ActionDispatcher.getInstance().dispatch(BusinessNoticeAction.connectivityChanged(context));
        }
    }
}
