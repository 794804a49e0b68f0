/*
 * Splits a TAIP URL into its scheme, its query parameters and a proxy domain, keeping the original
 * URL for TProxyCaller. Everything after naap= is taken raw as a single parameter, so its content
 * is not split on & or =.
 */
package com.syvero.taip;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * Describe :TAIP链接解析类
 */
class TaipParser {
    private String proxyDomain;
    private String scheme;
    private String originalUrl;
    /**
     * Query parameters plus the raw naap value; getSelfParams hands out copies, so callers cannot
     * change this map.
     */
    private HashMap<String, String> mSelfParams=new HashMap<>();

    TaipParser(String url) {
        originalUrl = url;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);

            scheme = uri.getScheme();
            uri= Uri.parse(parseNaap(url));

            Set<String> keys=uri.getQueryParameterNames();
            for (String key:keys){
                if (!TextUtils.isEmpty(key)) {
                    mSelfParams.put(key, uri.getQueryParameter(key));
                }
            }

            if ("taip".equals(scheme)) {
                url = url.replace("taip://", "http://");
            } else if ("taips".equals(scheme)) {
                url = url.replace("taips://", "https://");
            }
            int index = url.indexOf("?");
            if (index != -1) {
                url = url.substring(0, index);
            }
            this.proxyDomain = url;

            index = url.indexOf("authentication");
            if (index != -1) {
                this.proxyDomain = url.substring(0, index - 1);
            }
        }
    }

    private String parseNaap(String url) {
        int index = url.indexOf("naap=");
        if (index != -1) {
            String naap = url.substring(index + 5, url.length());
            url = url.substring(0, index);
            mSelfParams.put("naap", naap);
        }
        return url;
    }

    public String getScheme() {
        return scheme;
    }

    HashMap<String,String> getSelfParams() {
        return new HashMap<>(mSelfParams);
    }

    String getProxyDomain() {
        return proxyDomain;
    }

    boolean isTaip() {
        return TextUtils.equals("taip", scheme) || TextUtils.equals("taips", scheme);
    }

    public String getOriginalUrl() {
        return originalUrl;
    }
}
