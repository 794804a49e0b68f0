/*
 * Shared helpers for the app centre: finding which apps the user has added under a library,
 * finding a library by uid in the preload config, and opening a web app. openWebApp chooses by URL
 * scheme. Web and file URLs, and URLs starting with taip, go to the ToongineActivity container,
 * other schemes go to RouterToongine, and a missing URL opens WebAppDropOffActivity. The
 * WebAppInfo overload unpacks the app and passes no user info.
 */
package syvero.com.appui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvero.toongine.adapter.ToongineActivity;
import com.syvero.toongine.adapter.bean.ExtraAppInfo;
import com.syvero.toongine.adapter.provider.ToongineProvider;
import com.syvero.toongine.adapter.toonprotocol.RouterToongine;
import com.syvero.toongine.common.OpenAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import syvero.com.appui.model.PreloadAppResource;
import syvero.com.appui.model.bean.AppResource;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.util.event.SharedPreferenceUtil;
import syvero.com.appui.view.WebAppDropOffActivity;

/**
 * 应用中心的公共操作：已安装应用查询、应用库查找、打开 Web 应用。
 */
public class AppHelper {

    /**
     * 某个应用库（uid）下用户已添加的应用 id。
     */
    public ArrayList<String> getInstallAppListByUid(Context context, String uid) {
        ArrayList<String> ids = new ArrayList<>();
        String json = SharedPreferenceUtil.getUserAppDataJson(context);
        // Reads and parses the store on every call; an empty or unreadable store gives an empty
        // list.
        for (WebAppInfo app : new AppJsonUtils().parseJsonToApplist(json).getWebAppInfo()) {
            // Entries without an appId are skipped; a null uid matches only entries whose uid is
            // also null, since TextUtils.equals treats two nulls as equal.
            if (app != null && TextUtils.equals(uid, app.getUid()) && !TextUtils.isEmpty(app.getAppId())) {
                ids.add(app.getAppId());
            }
        }
        return ids;
    }

    /**
     * 在主应用库和其它应用库中按 uid 查找，找不到为 null。
     */
    public AppResource getAppResourceByUid(String uid) {
        PreloadAppResource preload = PreloadAppResource.getInstance();
        AppResource main = preload.getMainUrlBean();
        // The main library is checked first, so a uid found in both places resolves to it.
        if (main != null && TextUtils.equals(uid, main.getUid())) {
            return main;
        }
        for (AppResource resource : preload.getOtherUrlResource()) {
            if (resource != null && TextUtils.equals(uid, resource.getUid())) {
                return resource;
            }
        }
        return null;
    }

    /**
     * 打开 Web 应用：http(s)/file 地址和 taip(s) 链接（由容器 WebView 上的 Taip 代理接手）在 Toongine 容器中打开；其它协议（toon:// 等）交给
     * RouterToongine，alreadyRouted 为 true 时表示调用方已处理过该协议；没有地址时打开“应用不可用”页。
     *
     * @return 是否打开了应用
     */
    public boolean openWebApp(Activity activity, String url, String appId, String appName,
                              Map<String, Object> userInfo, boolean alreadyRouted) {
        if (activity == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            Intent intent = new Intent(activity, WebAppDropOffActivity.class);
            if (!TextUtils.isEmpty(appName)) {
                intent.putExtra(WebAppDropOffActivity.APP_NAME, appName);
            }
            activity.startActivity(intent);
            // Returns false because no app was opened, even though a page was shown.
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://") || lower.startsWith("taip")) {
            // 容器按 appId 从附加信息中取地址；没有该应用的附加信息时以本地址登记
            if (!TextUtils.isEmpty(appId) && !ExtraAppInfo.extraOpenInfoMap.containsValue(appId)) {
                Map<String, Object> extra = new HashMap<>();
                extra.put("appId", appId);
                extra.put("extraUrl", url);
                new ToongineProvider().setOpenInsideAppInfo(extra);
            }
            // userInfo reaches the container unchanged and may be null.
            OpenAppInfo info = new OpenAppInfo();
            info.appId = appId;
            info.url = url;
            ToongineActivity.start(activity, info, userInfo);
            return true;
        }
        // alreadyRouted only skips the router call; the method still returns true.
        if (!alreadyRouted) {
            RouterToongine.getInstance().openRouter(url, activity);
        }
        return true;
    }

    public boolean openWebApp(Activity activity, WebAppInfo info) {
        // A null info returns false without starting anything.
        return info != null && openWebApp(activity, info.getUrl(), info.getAppId(), info.getName(), null, false);
    }
}
