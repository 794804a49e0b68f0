/*
 * Builds the router request URL and passes the network client's result straight through to the
 * caller's callback.
 */
package com.syvero.tdns;

import com.syvero.tdns.net.DNSNetworkClient;
import com.syvero.tdns.net.NetCallback;
import com.syvero.tdns.utils.Condition;
import com.syvero.tdns.utils.Global;
import com.syvero.tdns.utils.Header;

class DnsModule {
    private final DNSNetworkClient networkClient;
    private String basicDomain;


    /**
     * Shared by all instances and created by the first constructor call; later instances reuse it.
     */
    private static Header header = null;

    private DnsModule() {
        if (null == header) {
            header = new Header();
        }
        networkClient = new DNSNetworkClient();
        // Global.CUSTOM_DOMAIN is read once here, so it must be set before the instance is
        // created.
        basicDomain = Condition.isEmpty(Global.CUSTOM_DOMAIN) ? "https://dns-api.test.example" : Global.CUSTOM_DOMAIN;
    }

    static DnsModule newInstance() {
        return new DnsModule();
    }


    /**
     * 获取路由信息
     */
    void requestBasicRouter(String version, final NetCallback<String> callback) {
        // For version "12" the request goes to basicDomain + "/router/12".
        String api = basicDomain + "/router/" + version;
        networkClient.get(api, null, header, new NetCallback<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(int code, String error, Throwable t) {
                callback.onFailure(code, error, t);
            }
        });
    }
}
