/*
 * Routes container requests: it opens an app in ToongineActivity, hands share or scan results to
 * the running container as page events, reports a fixed version and build, fills the shared
 * ExtraAppInfo map, and reloads the page. The back and reload paths depend on
 * ToongineActivity.current() and post their view work to that activity's UI thread. Callers on any
 * thread therefore get an answer at once, while the work itself runs later.
 */
package com.syvero.toongine.adapter.provider;

import android.app.Activity;
import android.content.Intent;

import com.syvero.toongine.adapter.ToongineActivity;
import com.syvero.toongine.adapter.bean.ExtraAppInfo;
import com.syvero.toongine.common.OpenAppInfo;

import java.util.Map;

/**
 * toon://toongineprovider 的路由提供者（见 Mirror_toon_toongineprovider）：在 Toongine 容器中打开应用、
 * 把分享/扫码结果交回正在运行的应用、容器版本、内部应用附加信息和刷新。
 */
public class ToongineProvider {

    /**
     * Toongine 容器版本与构建号（容器对页面提供的接口版本）。
     */
    public static final String TOONGINE_VER = "1.0.0";
    public static final String TOONGINE_BUILD = "1";
    /**
     * These are the event names the page receives through dispatch; the share and scan paths
     * differ only in which one they pass.
     */
    static final String EVENT_SHARE_BACK = "event_page_shareBack";
    static final String EVENT_SCAN_BACK = "event_page_scanQRCodeBack";

    /**
     * /openappattoongine
     */
    public void openAppAtToongine(Activity activity, OpenAppInfo info) {
        // A null activity or a null info makes the call a silent no-op.
        if (activity != null && info != null) {
            ToongineActivity.start(activity, info, null);
        }
    }

    /**
     * /shareback：分享完成后回到容器，把结果交给页面。
     *
     * @return 是否有正在运行的容器接收
     */
    public boolean openBackAppAtToongine(Activity activity, String params) {
        return backToToongine(activity, EVENT_SHARE_BACK, params);
    }

    /**
     * /scanqrcodeback：扫码完成后回到容器，把扫码结果交给页面。
     */
    public boolean openScanQRCodeBackAppAtToongine(Activity activity, String params) {
        return backToToongine(activity, EVENT_SCAN_BACK, params);
    }

    /**
     * /gettoonginever
     */
    public String getToongineVer(Activity activity) {
        return TOONGINE_VER;
    }

    /**
     * /gettoonginebuild
     */
    public String getToongineBuild(Activity activity) {
        return TOONGINE_BUILD;
    }

    /**
     * /setopenextraappinfo：替换内部应用的附加信息（appId 与 "extraUrl"），下次以该 appId 打开时使用。
     */
    public void setOpenInsideAppInfo(Map<String, Object> openMap) {
        // Clearing first means each call replaces the whole set, and a null map simply empties it.
        ExtraAppInfo.extraOpenInfoMap.clear();
        if (openMap != null) {
            for (Map.Entry<String, Object> entry : openMap.entrySet()) {
                // ConcurrentHashMap throws NullPointerException on null keys or values, so such
                // entries are dropped here instead.
                if (entry.getKey() != null && entry.getValue() != null) {
                    ExtraAppInfo.extraOpenInfoMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * /reload：刷新当前容器页面。
     *
     * @return 是否有正在运行的容器
     */
    public boolean reload() {
        final ToongineActivity toongine = ToongineActivity.current();
        if (toongine == null) {
            return false;
        }
        // A true result only means a container existed when asked; the reload itself runs later on
        // its UI thread.
        toongine.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toongine.getToongineView().reload();
            }
        });
        return true;
    }

    private boolean backToToongine(Activity activity, final String type, final String params) {
        final ToongineActivity toongine = ToongineActivity.current();
        if (toongine == null) {
            return false;
        }
        // Dispatch is posted before the activity switch, so the page gets the event even while the
        // container is still behind the caller.
        toongine.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toongine.getToongineView().dispatch(type, params, null);
            }
        });
        // When the caller is another activity, FLAG_ACTIVITY_REORDER_TO_FRONT brings the existing
        // container forward rather than adding another. When the caller is the container itself,
        // nothing is started.
        if (activity != null && activity != toongine) {
            Intent intent = new Intent(activity, ToongineActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
        return true;
    }
}
