/*
 * Route handlers that start screens from a caller's Activity. One opens the app home screen; one
 * opens the app library list with a Bundle built from the preloaded main resource; and one merges
 * app and user JSON strings into parameters for AppHelper.openWebApp and reports its boolean
 * result through the promise. JSON goes through toObject and string, which return null instead of
 * throwing on missing, empty or malformed data.
 */
package syvero.com.appui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solbeto.router.VPromise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import syvero.com.appui.model.PreloadAppResource;
import syvero.com.appui.model.bean.AppResource;
import syvero.com.appui.util.AppHelper;
import syvero.com.appui.view.AppHomeActivity;
import syvero.com.appui.view.PluginAppLibraryActivity;

/**
 * toon://tnwebappui 的路由提供者（见 Mirror_toon_tnwebappui）：应用中心首页、应用库列表、打开 Web 应用。
 */
public class AppUiProvider {

    /**
     * /apphome：打开“我的应用”。
     */
    public void openAppHome(Activity activity) {
        // A null activity does nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, AppHomeActivity.class));
        }
    }

    /**
     * /openlistpage：打开主应用库的应用列表，installAppList 为已添加的应用 id。
     */
    public void openPluginAppLibraryActivity(Activity activity, ArrayList<String> installAppList, String additionInfo) {
        if (activity == null) {
            return;
        }
        AppResource main = PreloadAppResource.getInstance().getMainUrlBean();
        Intent intent = new Intent(activity, PluginAppLibraryActivity.class);
        Bundle bundle = new Bundle();
        // A null list is replaced by an empty one, so the receiver always finds the key.
        bundle.putStringArrayList("TOON_APP_INSTALLAPPLIST", installAppList == null ? new ArrayList<String>() : installAppList);
        bundle.putSerializable("TOON_APP_RESOURCE", main);
        bundle.putBoolean("TOON_APP_RESOURCE_ONLY", true);
        bundle.putString("TOON_APP_ADDITIONINFO", additionInfo);
        intent.putExtra("TOON_APP_INSTALLAPPBUNDLE", bundle);
        // Without a preloaded main resource, the uid and library URL extras are left out.
        if (main != null) {
            intent.putExtra("TOON_APP_UID", main.getUid());
            intent.putExtra("TOON_APP_APPLIBURL", main.getUrl());
        }
        activity.startActivity(intent);
    }

    /**
     * /openapp：appUrl 为空时取 appInfo（JSON）中的 url；appInfo 的 visitType 为 1 表示调用方已按协议处理过该地址。
     * userInfo（JSON 对象）连同 token、publishKeyUrl、appParams 交给 Web 容器。打开了应用时 resolve(true)，
     * 没有可打开的地址时显示“应用不可用”页并 reject。
     */
    public void openWebApp(VPromise promise, Activity activity, String appUrl, String appInfo, String appId,
                           String appParams, String userInfo, String token, String publishKeyUrl) {
        JsonObject info = toObject(appInfo);
        // Explicit arguments win over the JSON fields; an empty string counts as absent.
        String url = !TextUtils.isEmpty(appUrl) ? appUrl : string(info, "url");
        String id = !TextUtils.isEmpty(appId) ? appId : string(info, "appId");
        String name = string(info, "title");
        // Matches visitType given as the number 1 or the string "1", since string returns
        // primitives as text.
        boolean routed = info != null && info.has("visitType") && "1".equals(string(info, "visitType"));

        Map<String, Object> user = new HashMap<>();
        JsonObject userJson = toObject(userInfo);
        if (userJson != null) {
            // userInfo fields go in first, so token, publishKeyUrl and appParams below overwrite
            // fields with the same names.
            Map<String, Object> parsed = new Gson().fromJson(userJson, new TypeToken<Map<String, Object>>() {
            }.getType());
            user.putAll(parsed);
        }
        putIfPresent(user, "token", token);
        putIfPresent(user, "publishKeyUrl", publishKeyUrl);
        putIfPresent(user, "appParams", appParams);

        // The result comes only from AppHelper; this method does not check url itself.
        boolean opened = new AppHelper().openWebApp(activity, url, id, name, user, routed);
        // The app is still opened without a promise; the result is then dropped.
        if (promise == null) {
            return;
        }
        if (opened) {
            promise.resolve(true);
        } else {
            // The message includes url, which may be null.
            promise.reject(new IllegalArgumentException("no web app to open: " + url));
        }
    }

    private static void putIfPresent(Map<String, Object> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private static JsonObject toObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // Valid JSON that is not an object, such as an array, and text that fails to parse
            // both give null.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String key) {
        // Missing keys and JSON null give null; strings and numbers come back as text, arrays and
        // objects as their JSON text.
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        JsonElement value = object.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
