/*
 * Keeps only the newest toast: each call cancels the previous one. The application context avoids
 * holding an activity, and synchronized guards the shared reference.
 */
package com.syvero.toongine.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具：生成的新提示会取消上一条还未消失的提示，由调用方 show()。
 */
public class ToastUtils {

    private static Toast sLast;

    public static synchronized Toast makeText(Context context, String text, int duration) {
        if (sLast != null) {
            sLast.cancel();
        }
        sLast = Toast.makeText(context.getApplicationContext(), text, duration);
        return sLast;
    }
}
