package com.calsatec.sdk.message;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息模块与界面之间的停靠点：跟踪应用的前台状态（已开始的 Activity 数），并保存会话事件的监听者
 * （如群成员页，注册与注销成对）。
 */
public final class MessageDocker {

    private static final MessageDocker INSTANCE = new MessageDocker();

    private final List<Object> mSessionListeners = new CopyOnWriteArrayList<>();

    private int mStartedActivities;

    private boolean mRegistered;

    private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (MessageDocker.this) {
                mStartedActivities++;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (MessageDocker.this) {
                if (mStartedActivities > 0) {
                    mStartedActivities--;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private MessageDocker() {
    }

    public static MessageDocker getInstance() {
        return INSTANCE;
    }

    /**
     * 开始跟踪前台状态；重复调用只注册一次。
     */
    public synchronized void registerActivityListener(Application application) {
        if (application != null && !mRegistered) {
            application.registerActivityLifecycleCallbacks(mLifecycle);
            mRegistered = true;
        }
    }

    /**
     * 停止跟踪前台状态（退出全部账号时）。
     */
    public synchronized void unregisterActivityListener(Application application) {
        if (application != null && mRegistered) {
            application.unregisterActivityLifecycleCallbacks(mLifecycle);
            mRegistered = false;
            mStartedActivities = 0;
        }
    }

    /**
     * 应用是否在前台（有已开始的 Activity）。
     */
    public synchronized boolean isAppForeground() {
        return mStartedActivities > 0;
    }

    /**
     * 注册会话事件监听者；同一对象只注册一次。
     */
    public void registerSessionListener(Object listener) {
        if (listener != null && !mSessionListeners.contains(listener)) {
            mSessionListeners.add(listener);
        }
    }

    public void unRegisterSessionListener(Object listener) {
        mSessionListeners.remove(listener);
    }
}
