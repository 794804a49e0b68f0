package com.syvero.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the account server of the account manager (com.syvero.taccount.modules.BusinessModule,
 * found through the manifest meta-data taccount_server_url, which names http://127.0.0.1:18734), on
 * 127.0.0.1:
 * <ul>
 * <li>GET /user/getListAccountInfo answers {"code":0,"data":[..]} with the account catalogue it is
 * given: a JSON file holding an array of entries (accountName, accountEName, taipURL, accountId, id
 * each), served as they stand (the start command gives it stubs/data/catalogue.json, or the file of
 * -Dstart.catalogue); without a file the catalogue is empty;</li>
 * <li>GET /user/getToonAppSource answers {"code":0,"data":{..}} with the preset-app object it holds,
 * or {"code":404,"message":..} when it holds none.</li>
 * </ul>
 */
public class AccountServer extends LoopbackHttpServer<AccountServer> {
    public static final int DEFAULT_PORT = 18734;

    private final List<JSONObject> catalogue = new ArrayList<>();
    private volatile JSONObject presetApp;

    public AccountServer(int port) throws IOException {
        super(port);
    }

    public String url() {
        return baseUrl();
    }

    /**
     * Serves the entries of this JSON file (an array of catalogue entries) as the catalogue.
     */
    public synchronized AccountServer setCatalogue(File json) throws IOException {
        try {
            JSONArray entries = new JSONArray(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
            catalogue.clear();
            for (int i = 0; i < entries.length(); i++) {
                catalogue.add(entries.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(json + ": " + e.getMessage(), e);
        }
        return this;
    }

    public AccountServer setPresetApp(String json) {
        try {
            presetApp = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            if ("/user/getListAccountInfo".equals(path)) {
                JSONArray data = new JSONArray();
                synchronized (this) {
                    for (JSONObject account : catalogue) {
                        data.put(account);
                    }
                }
                answer = new JSONObject().put("code", 0).put("data", data).toString();
            } else if ("/user/getToonAppSource".equals(path)) {
                JSONObject preset = presetApp;
                answer = preset == null
                        ? new JSONObject().put("code", 404).put("message", "no preset app").toString()
                        : new JSONObject().put("code", 0).put("data", preset).toString();
            } else {
                send(exchange, 404, "");
                return;
            }
        } catch (JSONException e) {
            send(exchange, 500, String.valueOf(e));
            return;
        }
        send(exchange, 200, answer);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        respond(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }
}
