/*
 * Stores the my-apps list as one JSON string in a private SharedPreferences file, reached through
 * the application context. putUserAppDataJson either replaces the stored list or merges new apps
 * into it, then writes synchronously with commit and reports the outcome to the callback. The
 * method is synchronized on the class, so two concurrent merges through it cannot both read the
 * same old list and lose one of the additions.
 */
package syvero.com.appui.util.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.model.bean.WebAppInfoWithStamp;
import syvero.com.appui.model.bean.WebAppInfoWithStampEditCallback;
import syvero.com.appui.util.AppJsonUtils;

/**
 * “我的应用”（用户添加的 Web 应用）在本地 SharedPreferences 中的存取。
 */
public class SharedPreferenceUtil {

    private static final String SP_NAME = "appui_web_app";
    private static final String KEY_USER_APP = "user_app_data";

    private static SharedPreferences sp(Context context) {
        // A null context throws here; putUserAppDataJson checks for null first, but
        // getUserAppDataJson does not.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存的 JSON，没有时为 ""。
     */
    public static String getUserAppDataJson(Context context) {
        return sp(context).getString(KEY_USER_APP, "");
    }

    /**
     * 保存列表并在调用线程上回调。cover 为 true 时整体替换已存列表（编辑、删除后）；
     * 为 false 时把其中的应用合并进已存列表（按 appId 与 uid 去重，新的在后），时间戳取传入值。
     */
    public static synchronized void putUserAppDataJson(Context context, WebAppInfoWithStamp data, boolean cover,
                                                       WebAppInfoWithStampEditCallback callback) {
        if (context == null || data == null) {
            if (callback != null) {
                callback.fail();
            }
            return;
        }
        AppJsonUtils jsonUtils = new AppJsonUtils();
        WebAppInfoWithStamp toSave = data;
        if (!cover) {
            // A merge starts from the stored list, which parses to an empty wrapper when nothing
            // or bad JSON is stored.
            toSave = jsonUtils.parseJsonToApplist(getUserAppDataJson(context));
            List<WebAppInfo> saved = toSave.getWebAppInfo();
            for (WebAppInfo app : data.getWebAppInfo()) {
                // Stored entries win, and new apps are appended in input order; for example,
                // stored [A/u1] with input [A/u1, B/u1] saves [A/u1, B/u1] and keeps the stored A.
                if (app != null && indexOf(saved, app) < 0) {
                    saved.add(app);
                }
            }
            // The stamp always comes from the caller, even when every input app was a duplicate
            // and the list did not change.
            toSave.setStamp(data.getStamp());
        }
        // commit blocks until the write finishes and returns whether it succeeded, which decides
        // between success and fail.
        boolean ok = sp(context).edit().putString(KEY_USER_APP, jsonUtils.toJson(toSave)).commit();
        if (callback != null) {
            if (ok) {
                callback.success();
            } else {
                callback.fail();
            }
        }
    }

    private static int indexOf(List<WebAppInfo> apps, WebAppInfo app) {
        for (int i = 0; i < apps.size(); i++) {
            WebAppInfo saved = apps.get(i);
            // Null stored entries are skipped; two null appIds with equal uids count as the same
            // app.
            if (saved != null && TextUtils.equals(saved.getAppId(), app.getAppId())
                    && TextUtils.equals(saved.getUid(), app.getUid())) {
                return i;
            }
        }
        return -1;
    }
}
