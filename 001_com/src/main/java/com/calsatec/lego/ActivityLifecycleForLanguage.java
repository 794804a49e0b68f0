/*
 * Keeps one process-wide lifecycle callback that applies the saved language the first time an
 * activity is created after registration, and logs resume, pause and destroy events. getInstance
 * builds the single instance lazily, using double-checked locking on the volatile field.
 * registerActivityListener attaches the callback object held in a field, and
 * unregisterActivityListener detaches that same object. The isFirst flag is shared state, so
 * language setup happens at most once per instance however many activities are created.
 */
package com.calsatec.lego;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.calsatec.common.util.log.IMLog;

/**
 * 注册Activity生命周期监听器，用于当Activity启动时切换语言
 */
public class ActivityLifecycleForLanguage {
    private static final String TAG = ActivityLifecycleForLanguage.class.getSimpleName();
    private volatile static ActivityLifecycleForLanguage mInstance;
    /**
     * Cleared on the first onActivityCreated and never reset, so registering again does not
     * trigger language setup a second time.
     */
    private Boolean isFirst = true;

    public static ActivityLifecycleForLanguage getInstance() {
        if (mInstance == null) {
            synchronized (ActivityLifecycleForLanguage.class) {
                if (mInstance == null) {
                    mInstance = new ActivityLifecycleForLanguage();
                }
            }
        }
        return mInstance;
    }

    /**
     * 注册Activity的生命周期监听器
     *
     * @param application 注册
     */

    public void registerActivityListener(Application application) {
        IMLog.log_i(TAG, "register activity listener");
        // 保留，防止多次注册
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void unregisterActivityListener(Application application) {
        IMLog.log_i(TAG, "unregister activity listener");
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Held as a field so register and unregister pass the identical object; a new anonymous
     * instance per call could not be removed.
     */
    private android.app.Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new android.app.Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (isFirst) {
                isFirst = false;
                MultilingualUtil.initLanguage(activity);
            }
        }


        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            IMLog.log_d(TAG, "on activity resumed:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            IMLog.log_d(TAG, "on activity paused:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }


        @Override
        public void onActivityDestroyed(Activity activity) {
            IMLog.log_i(TAG, "on activity destroyed:" + activity.getLocalClassName());
        }
    };
}
