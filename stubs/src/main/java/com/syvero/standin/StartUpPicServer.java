package com.syvero.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for two outside servers of the start path, on 127.0.0.1:
 * <ul>
 * <li>the start-up picture server (host otm.temail.manage): GET /api/getAppStartUpPic answers
 * {"code":0,"data":{"timestamp":..,"picList":[..]}} with the pictures it is given, and GET /pics/NAME
 * serves their bytes. A request whose timestamp equals the list's timestamp gets an empty list
 * ("nothing new"), as the real server does;</li>
 * <li>the HTTP DNS router server (meta-data dns_basic_domain): GET /router/V answers a full router
 * that points otm.temail.manage at this server when V is older than version 1, else an empty body
 * ("no change").</li>
 * </ul>
 * The app finds it through the DNS data (assets/com_syvero_tdns/dns.json and dns_basic_domain),
 * which name http://127.0.0.1:18733.
 */
public class StartUpPicServer extends LoopbackHttpServer<StartUpPicServer> {
    public static final int DEFAULT_PORT = 18733;
    private static final long DAY = 24L * 3600 * 1000;

    private final Map<String, File> pictures = new LinkedHashMap<>();
    private volatile String listJson;
    private volatile String timestamp = "0";
    private final List<String> requests = new ArrayList<>();

    public StartUpPicServer(int port) throws IOException {
        super(port);
    }

    public String getBaseUrl() {
        return baseUrl();
    }

    /**
     * Serves these files as the picture list: ids 1..n in order, active (status 1) from a day ago
     * for 30 days, type "gif" for *.gif and "img" otherwise. The list's timestamp is now.
     */
    public synchronized void setPictures(File... files) {
        pictures.clear();
        StringBuilder sb = new StringBuilder("[");
        long now = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            pictures.put(files[i].getName(), files[i]);
            sb.append(i == 0 ? "" : ",").append(entry(i + 1, 1, now - DAY, now + 30 * DAY, files[i].getName()));
        }
        setList(String.valueOf(now), sb.append("]").toString());
    }

    /** One picList entry whose picUrl points at /pics/NAME on this server. */
    public String entry(int id, int status, long start, long end, String name) {
        return "{\"id\":" + id + ",\"status\":" + status + ",\"publishStartTime\":" + start + ",\"publishEndTime\":" + end
                + ",\"picType\":\"" + (name.endsWith(".gif") ? "gif" : "img") + "\",\"picUrl\":\"" + getBaseUrl() + "/pics/" + name + "\"}";
    }

    /** Serves picListJson (a JSON array) with this timestamp; the files are looked up by name. */
    public synchronized void setList(String timestamp, String picListJson, File... files) {
        for (File f : files) {
            pictures.put(f.getName(), f);
        }
        this.timestamp = timestamp;
        this.listJson = picListJson;
    }

    /** The paths with queries asked so far, oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(path + (query == null ? "" : "?" + query));
        }
        if (path.equals("/api/getAppStartUpPic")) {
            String asked = param(query, "timestamp");
            String list = listJson == null || timestamp.equals(asked) ? "[]" : listJson;
            respond(ex, 200, ("{\"code\":0,\"data\":{\"timestamp\":\"" + timestamp + "\",\"picList\":" + list + "}}").getBytes("UTF-8"));
        } else if (path.startsWith("/pics/") && pictures.containsKey(path.substring(6))) {
            respond(ex, 200, Files.readAllBytes(pictures.get(path.substring(6)).toPath()));
        } else if (path.startsWith("/router/")) {
            long v;
            try {
                v = Long.parseLong(path.substring(8));
            } catch (NumberFormatException e) {
                v = -1;
            }
            String body = v >= 1 ? "" : "{\"v\":1,\"alldata\":true,\"update\":[{\"domain\":\"otm.temail.manage\",\"url\":\""
                    + getBaseUrl() + "\"}]}";
            respond(ex, 200, body.getBytes("UTF-8"));
        } else {
            respond(ex, 404, new byte[0]);
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return null;
    }
}
