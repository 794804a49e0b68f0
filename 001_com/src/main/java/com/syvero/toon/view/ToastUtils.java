/*
 * Shows short toasts from any thread. On the main looper the toast is shown at once; elsewhere it
 * is posted to ThreadPool's main handler. A null text or context shows nothing.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThreadPool;

/**
 * 提示（Toast）工具：不在主线程调用时切到主线程显示。
 */
public class ToastUtils {

    /**
     * 用应用的 Context 显示一条短提示。
     */
    public static void showTextToast(String text) {
        showTextToast(text, TAppManager.getContext());
    }

    /**
     * 显示一条短提示。
     */
    public static void showTextToast(final String text, final Context context) {
        if (context == null || text == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Uses the application context from the given context, so the toast does not
                // depend on the caller's own context.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // Compares loopers to test whether the call is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            ThreadPool.getMainHandler().post(show);
        }
    }
}
