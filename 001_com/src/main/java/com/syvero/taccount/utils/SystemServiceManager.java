/*
 * Wraps InputMethodManager for a single view. Both public calls get the manager from the view's
 * context through imm(), and both do nothing when the view is null.
 */
package com.syvero.taccount.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 系统服务的便捷调用：为某个输入控件弹出或收起软键盘。
 */
public class SystemServiceManager {

    /**
     * 让 view 获得焦点并弹出软键盘。
     */
    public static void showIME(View view) {
        InputMethodManager imm = imm(view);
        if (imm == null) {
            return;
        }
        // Focusability is forced first because requestFocus fails on a view that cannot take
        // focus, and showSoftInput needs the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 收起 view 所在窗口的软键盘。
     */
    public static void hideIME(View view) {
        InputMethodManager imm = imm(view);
        // A view that is not attached has no window token, so hiding is skipped rather than
        // passing null.
        if (imm != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager imm(View view) {
        return view == null ? null
                : (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
