/*
 * Hides, shows and detects the soft keyboard for an Activity through InputMethodManager. Hiding
 * needs a window token, taken from the focused view or else the decor view. Showing focuses a view
 * first, or toggles the keyboard when nothing has focus. Whether the keyboard is open is inferred
 * from the visible window frame, not asked of the input method.
 */
package com.syvero.tutils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示、隐藏与状态判断。
 */
public class KeyBoardUtil {

    /**
     * 隐藏当前焦点（没有焦点时为窗口）上的软键盘。
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // The decor view supplies a window token when nothing has focus, so hiding still has a
        // target.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        hideSoftInput(activity, target.getWindowToken());
    }

    public static void hideSoftInput(Activity activity, IBinder windowToken) {
        InputMethodManager imm = imm(activity);
        // A view that is not attached has no token, and then nothing is done.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * 为当前焦点弹出软键盘。
     */
    public static void showKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            showKeyBoard(activity, focus);
        } else {
            InputMethodManager imm = imm(activity);
            if (imm != null) {
                // With no focused view to target, the keyboard is toggled with SHOW_FORCED
                // instead.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * 让 view 获得焦点并弹出软键盘。
     */
    public static void showKeyBoard(Activity activity, View view) {
        InputMethodManager imm = imm(activity);
        if (imm == null || view == null) {
            return;
        }
        // The view is made focusable, in touch mode too, before requestFocus, so the request can
        // succeed on views that are not focusable by default.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 软键盘是否弹出：窗口可见区域比根视图矮出屏幕高度的 1/4 以上即视为弹出。
     */
    public static boolean isSoftInputOpen(Activity activity) {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int rootHeight = root.getRootView().getHeight();
        // Example: with a 2000px root and a visible bottom of 1200, the gap is 800, more than 500,
        // so the keyboard counts as open; a 100px navigation gap stays below the limit. A root of
        // height 0, not yet laid out, reports closed.
        return rootHeight > 0 && rootHeight - visible.bottom > rootHeight / 4;
    }

    private static InputMethodManager imm(Activity activity) {
        return activity == null ? null
                : (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
