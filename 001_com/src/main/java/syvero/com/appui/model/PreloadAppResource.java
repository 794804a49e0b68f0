/*
 * Lazily builds one process-wide holder for the app libraries and preinstalled apps read from the
 * JSON config at CONFIG_PATH. getInstance creates and fully loads the instance under a class lock
 * before publishing it through the volatile field, so the config is read once per process. load
 * parses the TNWebAppManagerUI object with Gson into the main library, the other libraries and the
 * preinstalled apps, and marks every preinstalled app as not deletable. A missing loader, JSON
 * string or root key leaves all fields at their defaults, a missing member leaves only its own
 * field there, and malformed JSON resets all of them.
 */
package syvero.com.appui.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prinoren.core.JsonConfigloader;
import com.prinoren.core.LegoConfigService;

import java.util.ArrayList;

import syvero.com.appui.model.bean.AppResource;
import syvero.com.appui.model.bean.WebAppInfo;

/**
 * 预先加载的应用资源：从 lego 配置 {@value #CONFIG_PATH} 的 TNWebAppManagerUI 节点读取
 * 主应用库 appLibrary、其它应用库 otherAppLibrary 和预装应用 preInstallApp（预装应用不可删除）。
 */
public class PreloadAppResource {

    public static final String CONFIG_PATH = "/appui_syvero_com_appui_project/customapp.json";
    /**
     * Assigned only after load has finished, inside the lock; volatile lets threads that skip the
     * lock see the fully loaded object.
     */
    private static volatile PreloadAppResource sInstance;

    private AppResource mainUrlBean;
    private ArrayList<AppResource> otherUrlResource = new ArrayList<>();
    private ArrayList<WebAppInfo> preInstallApps = new ArrayList<>();

    public static PreloadAppResource getInstance() {
        if (sInstance == null) {
            synchronized (PreloadAppResource.class) {
                if (sInstance == null) {
                    PreloadAppResource resource = new PreloadAppResource();
                    // Loading before the assignment keeps the unlocked null check from ever
                    // returning an instance that is still being filled.
                    resource.load();
                    sInstance = resource;
                }
            }
        }
        return sInstance;
    }

    private void load() {
        JsonConfigloader loader = LegoConfigService.getJsonLoader(CONFIG_PATH);
        // A null loader and a null JSON string both count as no config, so the main library stays
        // null and both lists stay empty.
        String json = loader == null ? null : loader.getJson();
        if (json == null) {
            return;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            // A root that is not an object, or that lacks the TNWebAppManagerUI key, is treated
            // like no config.
            if (!root.isJsonObject() || !root.getAsJsonObject().has("TNWebAppManagerUI")) {
                return;
            }
            // getAsJsonObject throws if this node is not an object; the catch below then resets
            // every field.
            JsonObject ui = root.getAsJsonObject().getAsJsonObject("TNWebAppManagerUI");
            Gson gson = new Gson();
            if (ui.has("appLibrary")) {
                mainUrlBean = gson.fromJson(ui.get("appLibrary"), AppResource.class);
            }
            if (ui.has("otherAppLibrary")) {
                ArrayList<AppResource> others = gson.fromJson(ui.get("otherAppLibrary"),
                        new TypeToken<ArrayList<AppResource>>() {
                        }.getType());
                // Gson returns null for a JSON null value, so the empty default list is kept and
                // the field is never null.
                if (others != null) {
                    otherUrlResource = others;
                }
            }
            if (ui.has("preInstallApp")) {
                ArrayList<WebAppInfo> apps = gson.fromJson(ui.get("preInstallApp"),
                        new TypeToken<ArrayList<WebAppInfo>>() {
                        }.getType());
                if (apps != null) {
                    for (WebAppInfo app : apps) {
                        // Preinstalled apps are forced to non-deletable whatever the JSON says for
                        // canDelete.
                        app.setCanDelete(false);
                    }
                    preInstallApps = apps;
                }
            }
        } catch (RuntimeException e) {
            // 配置格式错误时按没有配置处理
            mainUrlBean = null;
            // Fields parsed before the failure are discarded, so callers see either a complete
            // parse or no config at all.
            otherUrlResource = new ArrayList<>();
            preInstallApps = new ArrayList<>();
        }
    }

    /**
     * 主应用库，未配置时为 null。
     */
    public AppResource getMainUrlBean() {
        return mainUrlBean;
    }

    public ArrayList<AppResource> getOtherUrlResource() {
        // Returns the held list itself, so a change made by one caller is seen by every later
        // caller.
        return otherUrlResource;
    }

    /**
     * 预装应用（副本）。
     */
    public ArrayList<WebAppInfo> getPreInstallApps() {
        // A new list on each call, but the WebAppInfo objects inside it are the same ones the
        // singleton holds.
        return new ArrayList<>(preInstallApps);
    }
}
