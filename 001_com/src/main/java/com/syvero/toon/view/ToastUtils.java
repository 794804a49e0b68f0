package com.syvero.toon.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syvero.tutils.TAppManager;

/**
 * 提示（Toast）工具：不在主线程调用时切到主线程显示。
 */
public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * 创建一个 Toast（由调用方 show）。
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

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
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
