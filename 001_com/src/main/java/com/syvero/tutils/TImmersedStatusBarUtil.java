/*
 * Wraps a page for windows with a see-through status bar and sets the status bar colour and icon
 * contrast. onCreateView stacks a status-bar-high placeholder above the inflated layout and lays a
 * same-height overlay on top; both use the "navBar_backgroundColor" skin colour.
 * setStatusBarColorWithTheme applies that same colour and picks dark or light icons from its
 * brightness. The light-icon flag is changed only on API 23 and later.
 */
package com.syvero.tutils;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syvero.tutils.ui.ScreenUtil;

/**
 * 沉浸式状态栏工具：窗口为透明状态栏时，页面顶部需要一块状态栏高度的占位
 * （{@link #onCreateView}），并按主题或深浅色设置状态栏。
 */
public class TImmersedStatusBarUtil {

    private TImmersedStatusBarUtil() {
    }

    /**
     * 在布局 layoutRes 外包一层：顶部是状态栏高度的占位视图（id top_placeholder），
     * 另有一块同高、浮在内容之上的覆盖视图（id top_overlay）。
     */
    public static View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutRes) {
        // Comes from the system dimen, or 25dp when that dimen is absent.
        int statusBarHeight = ScreenUtil.getStatusBarHeight();

        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        View placeholder = new View(inflater.getContext());
        placeholder.setId(R.id.top_placeholder);
        placeholder.setBackgroundColor(ThemeConfigUtil.getColor("navBar_backgroundColor"));
        column.addView(placeholder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        // Inflating with column as parent but attachToRoot false resolves the layout's own params;
        // the next line replaces them with weighted params.
        View content = inflater.inflate(layoutRes, column, false);
        // Height 0 with weight 1 gives the content all of the column height left below the
        // placeholder.
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View overlay = new View(inflater.getContext());
        overlay.setId(R.id.top_overlay);
        overlay.setBackgroundColor(ThemeConfigUtil.getColor("navBar_backgroundColor"));
        // Added after the column, so the FrameLayout draws it over the placeholder area at the top
        // and above any content that reaches there.
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        return root;
    }

    /**
     * 系统能否把状态栏文字设为深色（Android 6.0 起）。
     */
    public static boolean isSupportLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 状态栏颜色取导航栏的主题色，文字深浅随之选择。
     */
    public static void setStatusBarColorWithTheme(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        int color = ThemeConfigUtil.getColor("navBar_backgroundColor");
        activity.getWindow().setStatusBarColor(color);
        if (isLight(color)) {
            setLightStatusBar(activity);
        } else {
            setDarkStatusBar(activity);
        }
    }

    /**
     * 浅色状态栏：深色文字与图标。
     */
    public static void setLightStatusBar(Activity activity) {
        setLightFlag(activity, true);
    }

    /**
     * 深色状态栏：浅色文字与图标。
     */
    public static void setDarkStatusBar(Activity activity) {
        setLightFlag(activity, false);
    }

    private static void setLightFlag(Activity activity, boolean light) {
        if (activity == null || !isSupportLightStatusBar()) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // The current flags are read first so other system UI flags on the decor view are kept;
        // only the light-status-bar bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static boolean isLight(int color) {
        // Takes the red, green and blue bytes of the ARGB int; alpha is ignored.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // Weighted brightness out of 1000. The default grey 0xFF888888 has 136 in each channel,
        // which gives 136 < 160, so it is dark and gets light icons; white gives 255 and gets dark
        // icons.
        return (r * 299 + g * 587 + b * 114) / 1000 >= 160;
    }
}
