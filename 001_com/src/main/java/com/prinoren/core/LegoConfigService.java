/*
 * getJsonLoader reads a config file from the app's assets once, wraps it in a JsonConfigloader and
 * caches it by path, and init sets the context and clears that cache. Missing files are not
 * cached, so a read that failed before a context existed is retried once one is available. Reads
 * made before any context exists return a loader that gives only defaults.
 */
package com.prinoren.core;

import android.content.Context;
import android.util.Log;

import com.syvero.tutils.TAppManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * lego 配置服务：getJsonLoader("/com_syvero_tsplash/splash.json") 读取随应用发布的
 * assets/com_syvero_tsplash/splash.json。应用启动时 init 给出 Context（之前用 TAppManager 的 Context）；
 * 文件不存在或还没有 Context 时得到一个只给默认值的读取器。读到的文件按路径缓存。
 */
public final class LegoConfigService {

    private static final String TAG = "LegoConfigService";
    private static final Map<String, JsonConfigloader> LOADERS = new ConcurrentHashMap<>();
    private static volatile Context context;

    private LegoConfigService() {
    }

    public static void init(Context appContext) {
        // Storing the application context avoids holding on to an Activity; appContext itself must
        // not be null.
        Context app = appContext.getApplicationContext();
        context = app != null ? app : appContext;
        LOADERS.clear();
    }

    public static JsonConfigloader getJsonLoader(String path) {
        // Two threads that miss the cache at the same time may both read the file; the later put
        // wins, and both loaders hold the same content.
        JsonConfigloader loader = LOADERS.get(path);
        if (loader != null) {
            return loader;
        }
        String json = read(path);
        loader = new JsonConfigloader(json);
        if (json != null) {
            LOADERS.put(path, loader);
        }
        return loader;
    }

    private static String read(String path) {
        Context ctx = context != null ? context : TAppManager.getContext();
        if (ctx == null || path == null) {
            Log.w(TAG, "config " + path + " read before init");
            return null;
        }
        // Asset paths are relative, so a leading slash is dropped: "/a/b.json" opens "a/b.json".
        String asset = path.startsWith("/") ? path.substring(1) : path;
        InputStream in = null;
        try {
            in = ctx.getAssets().open(asset);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.i(TAG, "no config " + asset + ", defaults apply");
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
