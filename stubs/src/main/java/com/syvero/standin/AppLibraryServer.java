package com.syvero.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the web-app library server (the app library that
 * assets/appui_syvero_com_appui_project/customapp.json names as TNWebAppManagerUI.appLibrary,
 * http://127.0.0.1:18735/applibrary), on 127.0.0.1, serving a folder it is given (the start command
 * gives it stubs/data/webapps, or the folder of -Dstart.webapps):
 * <ul>
 * <li>GET /applibrary?pageNum=N&amp;pageSize=S (pages from 0) answers
 * {"meta":{"code":0,"message":"success"},"data":[..]} with page N of the apps in the folder's
 * apps.json (an array of apps: appId, name, remark, desc, icon, url, levels); an app url without a
 * scheme names a file of the folder and is answered as this server's address of it. Without
 * apps.json it answers 404;</li>
 * <li>GET /PATH serves the folder's file PATH (the apps' pages).</li>
 * </ul>
 */
public class AppLibraryServer extends LoopbackHttpServer<AppLibraryServer> {
    public static final int DEFAULT_PORT = 18735;

    private volatile File folder;

    public AppLibraryServer(int port) throws IOException {
        super(port);
    }

    public String url() {
        return baseUrl();
    }

    /** Serves this folder. */
    public AppLibraryServer setFolder(File folder) {
        this.folder = folder;
        return this;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File dir = folder;
        File file = dir == null || path.contains("..") ? null : new File(dir, "/applibrary".equals(path) ? "apps.json" : path);
        if (file == null || !file.isFile()) {
            respond(exchange, 404, new byte[0]);
        } else if ("/applibrary".equals(path)) {
            try {
                respond(exchange, 200, page(file, exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            } catch (JSONException | NumberFormatException e) {
                respond(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } else {
            respond(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private String page(File appsJson, String query) throws IOException, JSONException {
        int pageNum = 0;
        int pageSize = 10;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("pageNum=")) {
                pageNum = Integer.parseInt(pair.substring(8));
            } else if (pair.startsWith("pageSize=")) {
                pageSize = Integer.parseInt(pair.substring(9));
            }
        }
        JSONArray apps = new JSONArray(new String(Files.readAllBytes(appsJson.toPath()), StandardCharsets.UTF_8));
        JSONArray data = new JSONArray();
        for (int i = pageNum * pageSize; i < Math.min(apps.length(), (pageNum + 1) * pageSize); i++) {
            JSONObject app = apps.getJSONObject(i);
            String url = app.optString("url");
            if (!url.isEmpty() && !url.contains("://")) {
                app.put("url", baseUrl() + "/" + url);
            }
            data.put(app);
        }
        return new JSONObject().put("meta", new JSONObject().put("code", 0).put("message", "success"))
                .put("data", data).toString();
    }
}
