/*
 * Caches screen width, height and density after init and converts dp to px. Before init, dp2px
 * uses the system density and getScreenHeight reads the current metrics. The status bar height
 * comes from the platform dimen through TAppManager's resources, or through system resources when
 * no Application is available.
 */
package com.syvero.tutils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.syvero.tutils.TAppManager;

/**
 * 屏幕尺寸与单位换算。init(Context) 记下屏幕宽高与密度，之后可直接读 widthPixels/heightPixels/density。
 */
public class ScreenUtil {

    public static int widthPixels;
    public static int heightPixels;
    public static float density;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        density = dm.density;
    }

    /**
     * dp 转 px（四舍五入）。未 init 时按系统密度换算。
     */
    public static int dp2px(float dp) {
        float d = density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * d + 0.5f);
    }

    /**
     * 屏幕高度（px）；未 init 时取当前显示高度。
     */
    public static int getScreenHeight() {
        if (heightPixels > 0) {
            return heightPixels;
        }
        return resources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度（px），取系统 dimen "status_bar_height"，取不到时按 25dp 计。
     */
    public static int getStatusBarHeight() {
        Resources res = resources();
        // Looked up in the "android" package; id 0 means the dimen was not found.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : dp2px(25);
    }

    private static Resources resources() {
        Context context = TAppManager.getContext();
        // System resources are used when no Application is available, so these methods also work
        // early in startup.
        return context != null ? context.getResources() : Resources.getSystem();
    }
}
