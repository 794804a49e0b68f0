/*
 * Process-wide record of open app-centre activities, held through weak references so that
 * recording a page never keeps it alive. Adding and closing are synchronized on the single
 * instance, and finishAllActivity finishes every page that is still open and then forgets all of
 * them.
 */
package syvero.com.appui.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用中心页面栈：记录打开的 appui 页面（弱引用），离开应用中心时一并关闭。
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Dead or finishing entries are dropped on each add, so the list holds only live pages
        // plus the new one.
        prune();
        if (activity != null) {
            mActivities.add(new WeakReference<>(activity));
        }
    }

    /**
     * 关闭记录中仍存活的页面并清空记录。
     */
    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    private void prune() {
        Iterator<WeakReference<Activity>> it = mActivities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing()) {
                it.remove();
            }
        }
    }
}
