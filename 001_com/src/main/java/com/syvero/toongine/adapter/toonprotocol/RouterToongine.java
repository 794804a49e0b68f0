package com.syvero.toongine.adapter.toonprotocol;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开 Web 应用里的 toon:// 协议地址：把地址连同当前页面交给路由（参数 activity）。
 */
public class RouterToongine {

    private static final String TAG = "RouterToongine";
    private static final RouterToongine INSTANCE = new RouterToongine();

    public static RouterToongine getInstance() {
        return INSTANCE;
    }

    /**
     * 路由失败只记日志。
     */
    public void openRouter(final String url, Activity activity) {
        // Null or empty addresses return before anything is routed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The activity is stored under "activity" even when it is null; nothing here checks it.
        params.put("activity", activity);
        AndroidRouter.open(url, params).call(new Reject() {
            @Override
            public void call(Exception e) {
                Log.w(TAG, "open router failed: " + url, e);
            }
        });
    }
}
