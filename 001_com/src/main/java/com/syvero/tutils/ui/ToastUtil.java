/*
 * Shows toasts from any thread by reposting to the shared main Handler. One current Toast is kept
 * and cancelled before each new one is shown. Empty text is dropped. Error toasts use LENGTH_LONG
 * and all others LENGTH_SHORT.
 */
package com.syvero.tutils.ui;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThreadPool;

/**
 * 全局提示。可在任意线程调用，提示总在主线程显示；新提示会顶掉还在显示的上一条。
 * 错误提示显示得久一些。
 */
public class ToastUtil {

    /**
     * Read and written only on the main thread, because show reposts itself there before touching
     * it.
     */
    private static Toast sCurrent;

    public static void showTextViewPrompt(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showTextViewPrompt(int resId) {
        Context context = TAppManager.getContext();
        if (context != null) {
            show(context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showOkToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showErrorToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showVerboseToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    private static void show(final String text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A call from another thread is posted to the main thread and runs this method again
        // there, where this check passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadPool.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
            return;
        }
        Context context = TAppManager.getContext();
        if (context == null) {
            return;
        }
        if (sCurrent != null) {
            // Cancelling the previous toast makes quick successive calls replace each other
            // instead of queueing.
            sCurrent.cancel();
        }
        sCurrent = Toast.makeText(context, text, duration);
        sCurrent.show();
    }
}
