/*
 * Switches an activity's status bar to dark text and icons through TImmersedStatusBarUtil.
 */
package syvero.com.appui.util;

import android.app.Activity;

import com.syvero.tutils.TImmersedStatusBarUtil;

/**
 * 状态栏工具，转给 {@link TImmersedStatusBarUtil}。
 */
public class StatesBarUtil {

    /**
     * 状态栏文字和图标改为深色（Android 6.0 起）。返回 true 表示已设置。
     */
    public static boolean StatusBarLightMode(Activity activity) {
        TImmersedStatusBarUtil.setLightStatusBar(activity);
        // The result depends only on a non-null activity and on device support, not on what the
        // call above did.
        return activity != null && TImmersedStatusBarUtil.isSupportLightStatusBar();
    }
}
