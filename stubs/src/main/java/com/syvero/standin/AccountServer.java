package com.syvero.standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the account server of the account manager (com.syvero.taccount.modules.BusinessModule,
 * found through the manifest meta-data taccount_server_url, which names http://127.0.0.1:18734), on
 * 127.0.0.1:
 * <ul>
 * <li>GET /user/getListAccountInfo answers {"code":0,"data":[..]} with the account catalogue it holds
 * (accountName, accountEName, taipURL, accountId, id per entry);</li>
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
     * Adds one account to the catalogue.
     */
    public synchronized AccountServer addAccount(String id, String name, String englishName, String taipUrl) {
        try {
            catalogue.add(new JSONObject().put("id", id).put("accountId", "acc-" + id)
                    .put("accountName", name).put("accountEName", englishName).put("taipURL", taipUrl));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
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
