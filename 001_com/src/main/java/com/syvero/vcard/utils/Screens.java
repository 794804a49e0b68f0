/*
 * Opens a BaseTitleFragment subclass inside SingleFragmentActivity by passing the class name, the
 * arguments and the push flag as intent extras. From an Activity with a requestCode of 0 or more
 * it starts for a result. From any other context it adds FLAG_ACTIVITY_NEW_TASK and no result
 * comes back. finishWithResult ends the hosting Activity with RESULT_OK.
 */
package com.syvero.vcard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.SingleFragmentActivity;

/**
 * 名片、联系人、阅读器、设置等模块打开页面的公共方法：把一个 {@link BaseTitleFragment} 放进
 * {@link SingleFragmentActivity} 打开；requestCode &gt;= 0 且从 Activity 打开时以该请求码等结果，
 * 页面用 {@link #finishWithResult} 交回 RESULT_OK 和数据。
 */
public final class Screens {

    private Screens() {
    }

    public static void open(Context context, Class<? extends BaseTitleFragment> fragmentClass, Bundle args,
                            int requestCode) {
        if (context == null) {
            // A null context fails at once, with the fragment name in the message.
            throw new IllegalArgumentException("a context is required to open " + fragmentClass.getSimpleName());
        }
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        // The class is sent by name; the receiving activity must recreate the fragment from that
        // string.
        intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        // Missing arguments become an empty Bundle, so the extra is always present.
        intent.putExtra(SingleFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS, args == null ? new Bundle() : args);
        intent.putExtra(SingleFragmentActivity.EXTRA_FLAG, SingleFragmentActivity.FLAG_PUSH);
        if (context instanceof Activity) {
            // A negative requestCode, for example -1, opens the page without waiting for a result.
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            // A context that is not an Activity needs NEW_TASK to start an activity; requestCode
            // is ignored on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 结束页面所在的 Activity，给打开者 RESULT_OK 与 data。
     */
    public static void finishWithResult(Fragment fragment, Intent data) {
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so nothing is finished and no result is set.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
