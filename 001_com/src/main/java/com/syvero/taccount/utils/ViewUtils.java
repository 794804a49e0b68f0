/*
 * Groups small view helpers for the account screens. The center toast keeps one static Toast in
 * sCenterToast. showCenterToast moves to the main thread through DispatcherProxy and replaces the
 * previous toast via cancelCenterToast, which cancels it and clears the reference.
 */
package com.syvero.taccount.utils;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.Toast;

import com.syvero.tutils.ChangeCursorUtils;

/**
 * 账户界面的视图小工具：居中提示（同一时间只留一个，可在任何线程调用）、输入框焦点与光标、按 id 找祖先。
 */
public class ViewUtils {

    /**
     * Holding the last toast lets the next call cancel it, so rapid calls show only the newest
     * text.
     */
    private static Toast sCenterToast;

    /**
     * 在屏幕中间显示一条短提示，先取消上一条。非主线程调用时投递到主线程显示。
     */
    public static void showCenterToast(final String text) {
        // Comparing loopers redirects any background thread, even one with its own Looper; the
        // retry re-enters this method on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DispatcherProxy.postMain(new Runnable() {
                @Override
                public void run() {
                    showCenterToast(text);
                }
            });
            return;
        }
        // Checked after the thread hop, so a null text or an unset AndroidUtils.APP drops the
        // toast silently.
        if (AndroidUtils.APP == null || text == null) {
            return;
        }
        cancelCenterToast();
        // Uses the Application context, so the toast holds no Activity.
        sCenterToast = Toast.makeText(AndroidUtils.APP, text, Toast.LENGTH_SHORT);
        sCenterToast.setGravity(Gravity.CENTER, 0, 0);
        sCenterToast.show();
    }

    public static void cancelCenterToast() {
        if (sCenterToast != null) {
            sCenterToast.cancel();
            sCenterToast = null;
        }
    }

    /**
     * 输入框失去焦点并收起软键盘。
     */
    public static void clearFocus(EditText editText) {
        if (editText != null) {
            SystemServiceManager.hideIME(editText);
            editText.clearFocus();
        }
    }

    /**
     * 光标染成 color，同 ChangeCursorUtils.setCursorColor。
     */
    public static void setCursorColor(EditText editText, int color) {
        ChangeCursorUtils.setCursorColor(editText, color);
    }

    /**
     * 从 view 的父视图起向上找 id 为 id 的 ViewGroup，找不到为 null。
     */
    public static ViewGroup findParentById(View view, int id) {
        // The search starts at the parent, so the view itself never matches even if its own id
        // equals id. The loop ends at the hierarchy root, whose parent is not a ViewGroup.
        ViewParent parent = view == null ? null : view.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            if (group.getId() == id) {
                return group;
            }
            parent = group.getParent();
        }
        return null;
    }
}
