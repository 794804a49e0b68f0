/*
 * Handles two broadcasts from the push client. A registration stores the device's push id in a
 * static field. A message posts a notification through NotificationUtils that opens the app's
 * launch activity.
 */
package com.calsatec.module.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 推送客户端的广播接收者：注册成功时记下本机的推送 id（退出账号时用它解绑），
 * 收到推送的新消息时按通知设置发出通知，点击打开应用。
 */
public class TemailPushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTERED = "com.syvero.toon.keepush.REGISTERED";
    public static final String ACTION_MESSAGE = "com.syvero.toon.keepush.MESSAGE";
    public static final String EXTRA_PUSH_ID = "pushId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    /** 本机的推送 id；注册前为 null */
    public static String mPushId;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_REGISTERED.equals(intent.getAction())) {
            String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
            // An empty id is ignored, so a previously stored id is kept.
            if (!TextUtils.isEmpty(pushId)) {
                mPushId = pushId;
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            String content = intent.getStringExtra(EXTRA_CONTENT);
            // May be null when the package has no launcher activity; notify then posts without a
            // click action.
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The notification id is the title's hash, so a newer push with the same title
            // replaces the older one; an empty title uses id 0.
            NotificationUtils.getInstance().notify(TextUtils.isEmpty(title) ? 0 : title.hashCode(), title, content, open);
        }
    }
}
