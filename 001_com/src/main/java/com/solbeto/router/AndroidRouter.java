/*
 * Builds deferred route calls from a full URL or from separate parts, and merges query parameters
 * and caller parameters into one fresh map per call. The URL form splits off the query first, then
 * the host, then the path. An address that cannot be split yields a CPromise with a null scheme,
 * which rejects when run. Query values beginning with { or [ are cut by bracket matching so raw
 * JSON survives, and params={...} is flattened into individual keys.
 */
package com.solbeto.router;

import com.solbeto.router.operators.CPromise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 路由入口：open("scheme://host/path?query", params) 或 open(scheme, host, path, params)
 * 得到一个 CPromise，call/getValue 时才执行。路径不分大小写；查询串里的参数按名加入参数表，
 * 其中 params={json} 展开为 json 的各个键；调用方给的 params 同名时优先。
 */
public final class AndroidRouter {

    private AndroidRouter() {
    }

    public static <T> CPromise<T> open(String url) {
        return open(url, null);
    }

    public static <T> CPromise<T> open(String url, Map<String, Object> params) {
        Map<String, Object> all = new HashMap<>();
        String scheme = null;
        String host = null;
        String path = null;
        // A null URL, or one with no "://" after at least one character (such as "://x"), leaves
        // scheme null, so the call later rejects as invalid.
        int sep = url == null ? -1 : url.indexOf("://");
        if (sep > 0) {
            String rest = url.substring(sep + 3);
            int q = rest.indexOf('?');
            if (q >= 0) {
                parseQuery(rest.substring(q + 1), all);
                rest = rest.substring(0, q);
            }
            int slash = rest.indexOf('/');
            host = slash >= 0 ? rest.substring(0, slash) : rest;
            path = slash >= 0 ? rest.substring(slash) : "/";
            scheme = host.isEmpty() ? null : url.substring(0, sep);
        }
        // Caller params are added last, so they overwrite query values with the same name.
        if (params != null) {
            all.putAll(params);
        }
        return new CPromise<>(url, scheme, host, path, all);
    }

    public static <T> CPromise<T> open(String scheme, String host, String path) {
        return open(scheme, host, path, null);
    }

    public static <T> CPromise<T> open(String scheme, String host, String path, Map<String, Object> params) {
        // The path is normalised to begin with '/': null becomes "/" and "openChat" becomes
        // "/openChat".
        if (path == null || !path.startsWith("/")) {
            path = "/" + (path == null ? "" : path);
        }
        Map<String, Object> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        boolean valid = scheme != null && host != null && !host.isEmpty();
        // A null scheme or an empty host still builds a CPromise, but with a null scheme so
        // dispatch rejects; the route string is used only in messages.
        return new CPromise<>(scheme + "://" + host + path, valid ? scheme : null, host, path, all);
    }

    /**
     * 找回一个已给出 tag（VPromise.getTag）且尚未完成的 promise；没有时为 null
     */
    public static VPromise findPromiseByTag(String tag) {
        return VPromise.findByTag(tag);
    }

    /**
     * 解析 a=1&b=2&params={json}。json 值可不编码（其中可含 & 和 =），按括号配对截取。
     */
    private static void parseQuery(String query, Map<String, Object> out) {
        int i = 0;
        while (i < query.length()) {
            int eq = query.indexOf('=', i);
            int amp = query.indexOf('&', i);
            // A segment with no '=' before the next '&' is stored with an empty value, so "a&b=1"
            // gives a="" and b="1".
            if (eq < 0 || (amp >= 0 && amp < eq)) {
                // 没有值的键
                int end = amp < 0 ? query.length() : amp;
                // Empty segments, such as those produced by "&&", are skipped.
                if (end > i) {
                    out.put(decode(query.substring(i, end)), "");
                }
                i = end + 1;
                continue;
            }
            String key = decode(query.substring(i, eq));
            int start = eq + 1;
            // Only values starting with { or [ are bracket matched; if the brackets never balance,
            // jsonEnd returns -1 and the value ends at the next '&'.
            int end = start < query.length() && (query.charAt(start) == '{' || query.charAt(start) == '[')
                    ? jsonEnd(query, start) : -1;
            if (end < 0) {
                end = query.indexOf('&', start);
                if (end < 0) {
                    end = query.length();
                }
            }
            String raw = query.substring(start, end);
            // JSON-looking values are kept raw, not URL-decoded, so '%' and '+' inside them stay
            // as written.
            String value = raw.startsWith("{") || raw.startsWith("[") ? raw : decode(raw);
            // If params does not parse as a JSON object, it is stored as one string under the key
            // "params".
            if ("params".equals(key) && value.startsWith("{") && expandJson(value, out)) {
                // 已展开
            } else {
                out.put(key, value);
            }
            // Skips exactly one character after the value, which is the '&' separator in
            // well-formed input.
            i = end + 1;
        }
    }

    /**
     * 从 start 处的 { 或 [ 找到与之配对的结束位置（不含），字符串中的括号不计；不配对时 -1
     */
    private static int jsonEnd(String s, int start) {
        // Counts { and [ together without checking that they pair by kind; for {"a":[1]} it
        // returns the index just past the final '}'.
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                // A backslash inside a string skips the next character, so an escaped quote does
                // not end the string.
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    /**
     * json 对象的每个键作为一个参数：字符串、数字、布尔按原值，null 为 null，嵌套的对象和数组为其 json 文本
     */
    private static boolean expandJson(String json, Map<String, Object> out) {
        try {
            // Parsing completes before any key is written, so a malformed object adds nothing to
            // out and the caller keeps the raw text.
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = obj.get(k);
                if (v == JSONObject.NULL) {
                    v = null;
                } else if (v instanceof JSONObject || v instanceof JSONArray) {
                    v = v.toString();
                }
                out.put(k, v);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static String decode(String s) {
        try {
            // A malformed percent escape makes URLDecoder throw IllegalArgumentException, and the
            // raw text is kept; '+' decodes to a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
