package syvero.com.appui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具。
 */
public class StatesBarUtil {

    /**
     * 状态栏文字和图标改为深色（Android 6.0 起）。返回 true 表示已设置。
     */
    public static boolean StatusBarLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }
}
