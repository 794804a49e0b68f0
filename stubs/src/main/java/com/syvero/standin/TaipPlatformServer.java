package com.syvero.standin;

import com.sun.net.httpserver.HttpExchange;
import com.syvero.taip.util.TaipConfigs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the TAIP declare centre and the app platform behind it (an authorisation service, not
 * rebuilt), on 127.0.0.1 (the manifest meta-data taip_declare_url names http://127.0.0.1:18736/app/obtain).
 * It knows only the apps it is given ({@link #load}: {"apps":[{"domain","name","icon","source":{..},"monitorPath"}]},
 * monitorPath optional)
 * and the proxy domain {@link TaipConfigs#DECLARE_TPROXY_DOMAIN}.
 * <ul>
 * <li>Declare centre: POST /app/obtain {"domains":[..]} and GET /app/obtain/DOMAIN/DIRECTID answer
 * {"data":[{"domain","directive":[..]}]} / {"data":{..}}: the directives getProxyInfo, authorizeNAAP and
 * revokeIC of a known domain, each sent as a CDTP packet to this server with the domain as receiver.
 * Anything else is 404.</li>
 * <li>Platform: POST / takes the packet {"header":{command,receiver,..},"data":".."} that the messaging
 * stand-in carries here (NativeApiServices.CdtpChannel) and answers {"meta":{code,message},"data":..}:
 * getProxyInfo gives the app's name and icon and a new uiic; authorizeNAAP with a uiic it gave grants
 * the app to the caller's ic and answers the app's source as target path, with naap = ic (the
 * account refresh) the sources of all apps granted to that ic; either answers the receiving app's
 * monitorPath ("" where it has none); revokeIC takes a grant back. What it
 * did not give or does not hold is refused with code -1003.</li>
 * </ul>
 */
public class TaipPlatformServer extends LoopbackHttpServer<TaipPlatformServer> {
    public static final int DEFAULT_PORT = 18736;
    private static final String DECLARE_PATH = "/app/obtain";
    private static final String[] DIRECTIVES = {TaipConfigs.DECLARE_GETPROXYINFO_DIRECTID,
            TaipConfigs.DECLARE_AUTHORIZENAAP_DIRECTID, TaipConfigs.DECLARE_REVOKEIC_DIRECTID};

    private final Map<String, JSONObject> apps = new LinkedHashMap<>();
    /** uiic -> domain of the app it was given for */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    /** ic -> domains granted to it */
    private final Map<String, Set<String>> grants = new ConcurrentHashMap<>();

    public TaipPlatformServer(int port) throws IOException {
        super(port);
    }

    public String declareUrl() {
        return baseUrl() + DECLARE_PATH;
    }

    /**
     * Takes the apps of a data file in place of those held before (grants and uiics stay).
     */
    public synchronized TaipPlatformServer load(File data) throws IOException {
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("apps");
            apps.clear();
            for (int i = 0; i < list.length(); i++) {
                apps.put(list.getJSONObject(i).getString("domain"), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException(data + ": " + e.getMessage(), e);
        }
        return this;
    }

    public synchronized int appCount() {
        return apps.size();
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        try {
            Object answer = null;
            if (path.equals(DECLARE_PATH) && "POST".equals(exchange.getRequestMethod())) {
                JSONArray declares = new JSONArray();
                JSONArray domains = new JSONObject(body).optJSONArray("domains");
                for (int i = 0; domains != null && i < domains.length(); i++) {
                    JSONObject declare = declare(domains.optString(i));
                    if (declare != null) {
                        declares.put(declare);
                    }
                }
                answer = declares.length() == 0 ? null : declares;
            } else if (path.startsWith(DECLARE_PATH + "/")) {
                String[] parts = path.substring(DECLARE_PATH.length() + 1).split("/");
                JSONObject declare = declare(parts[0]);
                boolean known = parts.length == 2 && Arrays.asList(DIRECTIVES).contains(parts[1]);
                answer = known ? declare : null;
            } else if ("/".equals(path) && "POST".equals(exchange.getRequestMethod())) {
                send(exchange, 200, packet(new JSONObject(body)).toString());
                return;
            }
            if (answer == null) {
                send(exchange, 404, "");
            } else {
                send(exchange, 200, new JSONObject().put("data", answer).toString());
            }
        } catch (JSONException e) {
            send(exchange, 400, String.valueOf(e));
        }
    }

    /** The declaration of a known domain (an app or the proxy), null for any other. */
    private synchronized JSONObject declare(String domain) throws JSONException {
        if (!apps.containsKey(domain) && !TaipConfigs.DECLARE_TPROXY_DOMAIN.equals(domain)) {
            return null;
        }
        JSONArray directives = new JSONArray();
        for (int i = 0; i < DIRECTIVES.length; i++) {
            directives.put(new JSONObject().put("directId", DIRECTIVES[i]).put("cmdId", String.valueOf(i + 1))
                    .put("cmdSpace", "1").put("server", "127.0.0.1").put("port", port()).put("receiver", domain));
        }
        return new JSONObject().put("domain", domain).put("directive", directives);
    }

    private int port() {
        return Integer.parseInt(baseUrl().substring(baseUrl().lastIndexOf(':') + 1));
    }

    /** Answers one CDTP packet by its command (the index of its directive, from 1). */
    private JSONObject packet(JSONObject packet) throws JSONException {
        JSONObject header = new JSONObject(packet.optString("header", "{}"));
        String data = packet.optString("data", "");
        JSONObject body = data.startsWith("{") ? new JSONObject(data) : new JSONObject();
        String receiver = header.optString("receiver");
        String ic = body.optString("ic", header.optString("senderPK"));
        JSONObject app;
        synchronized (this) {
            app = apps.get(receiver);
        }
        switch (header.optInt("command")) {
            case 1:
                if (app == null) {
                    return refuse("unknown app " + receiver);
                }
                String uiic = UUID.randomUUID().toString();
                issued.put(uiic, receiver);
                return ok(new JSONObject().put("name", app.optString("name")).put("icon", app.optString("icon")).put("uiic", uiic));
            case 2:
                String naap = body.optString("naap");
                Set<String> mine = grants.get(ic);
                JSONObject source = new JSONObject();
                if (issued.containsKey(naap)) {
                    mine = new HashSet<>(mine == null ? new HashSet<String>() : mine);
                    mine.add(issued.get(naap));
                    grants.put(ic, mine);
                    source = sourceOf(issued.get(naap), source);
                } else if (naap.equals(ic) && mine != null && !mine.isEmpty()) {
                    for (String domain : mine) {
                        source = sourceOf(domain, source);
                    }
                } else {
                    return refuse("unknown naap");
                }
                return ok(new JSONObject().put("targetPath", source.toString()).put("authPath", "")
                        .put("monitorPath", app == null ? "" : app.optString("monitorPath"))
                        .put("cookies", new JSONArray()).toString());
            case 3:
                Set<String> granted = grants.get(ic);
                if (granted == null || !granted.remove(receiver)) {
                    return refuse("no grant of " + receiver + " to this ic");
                }
                return ok("revoked");
            default:
                return refuse("unknown command " + header.optInt("command"));
        }
    }

    /** Adds the source of an app (keys of later apps win) to into. */
    private synchronized JSONObject sourceOf(String domain, JSONObject into) throws JSONException {
        JSONObject app = apps.get(domain);
        JSONObject source = app == null ? null : app.optJSONObject("source");
        for (Iterator<String> keys = source == null ? null : source.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, source.get(key));
        }
        return into;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("code", 0).put("message", "ok")).put("data", data);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("code", -1003).put("message", message)).put("data", "");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        respond(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }
}
