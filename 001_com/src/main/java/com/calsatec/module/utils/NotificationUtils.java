/*
 * Posts and clears new-message notifications, honouring both the system permission and three
 * stored switches for enable, sound and vibrate. notify checks isNotificationEnabled and reads the
 * sound and vibrate switches. On API 26 and later it picks or creates a matching channel, then
 * builds a notification whose content intent opens the given intent. The switches live in
 * SharedPreferencesUtil and count as on when never set.
 */
package com.calsatec.module.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.calsatec.common.util.IMContextUtils;
import com.calsatec.common.util.SharedPreferencesUtil;

/**
 * 新消息通知栏：按新消息通知设置（TmailMessageNoticeSettingFragment 里的开关）发出通知、清除通知。
 */
public class NotificationUtils {

    /** 设置项：接收新消息通知、声音、振动（默认都开） */
    public static final String KEY_NOTICE_ENABLE = "notice_new_msg_enable";
    public static final String KEY_NOTICE_SOUND = "notice_new_msg_sound";
    public static final String KEY_NOTICE_VIBRATE = "notice_new_msg_vibrate";

    /**
     * Base channel id; a suffix is added for each sound and vibrate combination.
     */
    private static final String CHANNEL_ID = "tmail_new_message";
    private static final NotificationUtils INSTANCE = new NotificationUtils();

    private NotificationUtils() {
    }

    public static NotificationUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 清除本应用发出的全部通知。
     */
    public void cancelAll() {
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * 新消息通知是否会出现：系统允许本应用通知，且设置里开着。
     */
    public boolean isNotificationEnabled() {
        Context context = IMContextUtils.getAppContext();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled()
                && isSwitchOn(KEY_NOTICE_ENABLE);
    }

    /**
     * 设置开关的当前值，没有设置过时为开。
     */
    public boolean isSwitchOn(String key) {
        Boolean on = SharedPreferencesUtil.getInstance().getObject(key, Boolean.class);
        // A key that was never written reads as null and so counts as on.
        return on == null || on;
    }

    public void setSwitch(String key, boolean on) {
        SharedPreferencesUtil.getInstance().setObject(key, on);
    }

    /**
     * 发出一条新消息通知（同一 id 的通知被替换），点击打开 intent；通知关闭时不发，返回 false。
     */
    public boolean notify(int id, String title, String content, Intent intent) {
        Context context = IMContextUtils.getAppContext();
        NotificationManager manager = manager();
        if (context == null || manager == null || !isNotificationEnabled()) {
            return false;
        }
        boolean sound = isSwitchOn(KEY_NOTICE_SOUND);
        boolean vibrate = isSwitchOn(KEY_NOTICE_VIBRATE);
        // Android fixes a channel's sound and vibration once it is created, so each combination
        // gets its own channel. Sound off with vibrate on gives "tmail_new_message_mute"; both off
        // gives "tmail_new_message_mute_novibrate".
        String channelId = CHANNEL_ID + (sound ? "" : "_mute") + (vibrate ? "" : "_novibrate");
        // A channel is created only the first time its id is not found on the device.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, "新消息", NotificationManager.IMPORTANCE_HIGH);
            // Without this call the channel would play the default sound.
            if (!sound) {
                channel.setSound(null, null);
            }
            channel.enableVibration(vibrate);
            manager.createNotificationChannel(channel);
        }
        // Defaults control sound and vibration on versions before channels, where channel settings
        // do not apply.
        int defaults = 0;
        if (sound) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(defaults);
        if (intent != null) {
            // Using the notification id as the request code keeps the PendingIntents of different
            // notifications apart, and FLAG_UPDATE_CURRENT refreshes the extras of an existing
            // one.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
        return true;
    }

    private NotificationManager manager() {
        Context context = IMContextUtils.getAppContext();
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
