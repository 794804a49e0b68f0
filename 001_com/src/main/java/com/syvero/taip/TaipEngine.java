/*
 * Drives a WebView through the TAIP flow. checkTaip intercepts URLs starting with taip, wraps each
 * in a TProxyCaller and runs it; the AapOut result decides what the WebView loads next: an
 * authentication page first, with the caller parked in mCallers under its target path, or the
 * target page directly. checkTargetPath is consulted on later page loads, broadcasting a refresh
 * event for monitored paths or re-running a parked caller once its target is reached. A registered
 * observer reacts to NetEvents, chaining proxy-info results into an AAP request and finishing by
 * routing the account to an account service.
 */
package com.syvero.taip;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.syvero.taip.entity.AapInfoOut;
import com.syvero.taip.entity.AapOut;
import com.syvero.taip.events.NetEvent;
import com.syvero.taip.events.RefreshCacheEvent;
import com.syvero.taip.interfaces.TaipCallback;
import com.syvero.taip.interfaces.TaipObserverAdapt;
import com.syvero.taip.util.network.ITaipHttpClient;
import com.syvero.taip.util.network.TaipModel;
import com.solbeto.router.AndroidRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Describe : Taip 引擎类,接收请求或返回数据，并处理操作及分发事件
 */

class TaipEngine {
    private WebView mWebView;
    /**
     * Proxy info from the last successful GET_PROXY_INFO event; REQUEST_TAIP_URL events are
     * ignored while it is null.
     */
    private AapInfoOut aapInfoOut;
    private TaipModel taipModel;
    /**
     * Observer for the event center; only AUTH_FAILED and SUCCEED codes are acted on, every other
     * code is ignored.
     */
    private volatile TaipObserverAdapt mTaipObserverAdapt = new TaipObserverAdapt() {
        @Override
        public void onNetEvent(NetEvent netEvent) {
            if (netEvent.getCode() == NetEvent.Code.AUTH_FAILED || netEvent.getCode() == NetEvent.Code.SUCCEED) {
                if (netEvent.getType() == NetEvent.Type.REQUEST_TAIP_URL && null != aapInfoOut) {
                    if (netEvent.getCode() == NetEvent.Code.AUTH_FAILED) {
                        String path = ((AapOut) netEvent.getResult()).getAuthPath();
                        String oUrl = aapInfoOut.getTaipUrl();
                        String url = oUrl.substring(0, oUrl.lastIndexOf("/") + 1) + "authorizeNAAP";
                        // Park a caller under the target path, then show the auth page;
                        // checkTargetPath runs the caller when a URL containing that path loads.
                        mCallers.put(((AapOut) netEvent.getResult()).getTargetPath(), new TProxyCaller(new TaipParser(url)));
                        loadUrl(path);
                    } else if (netEvent.getCode() == NetEvent.Code.SUCCEED) {
                        AapOut aapOut = ((AapOut) netEvent.getResult());
                        aapInfoOut.setTargetPath(aapOut.getTargetPath());

                        HashMap<String, Object> params = new HashMap<>();
                        params.put("appInfo", aapInfoOut);
                        // Hand the completed info, now carrying the target path, to the account
                        // service.
                        AndroidRouter.open("toon", "accountService", "/addLocalAccount", params).call();
                        // Unregistering ends this engine's reactions until checkTaip registers it
                        // again; the closing event then goes to the remaining observers.
                        Taip.unregistTaipEventObserver(mTaipObserverAdapt);
                        TaipEventCenter.getInstance().sendEvent(new NetEvent(4, aapInfoOut, 0, "", null));
                    }
                } else if (NetEvent.Type.GET_PROXY_INFO == netEvent.getType() && netEvent.getCode() == NetEvent.Code.SUCCEED) {
                    // Store the proxy info and request the AAP from its authorizeNAAP URL, passing
                    // the uiic as parameters.
                    aapInfoOut = (AapInfoOut) netEvent.getResult();
                    String oUrl = aapInfoOut.getTaipUrl();
                    String url = oUrl.substring(0, oUrl.lastIndexOf("/") + 1) + "authorizeNAAP";
                    Taip.getAap(url, aapInfoOut.getUiic());
                }
            }
        }
    };
    /**
     * WebView methods must run on the UI thread, so every load is posted through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Parked callers keyed by target path; an entry fires at most once per parking, since
     * checkTargetPath removes it before running it.
     */
    private HashMap<String, TProxyCaller> mCallers = new HashMap<>(4);
    /**
     * Monitor paths reported by AapOut results, matched exactly against loaded URLs.
     */
    private HashMap<String, RefreshCacheEvent> mMonitorPaths = new HashMap<>();

    /**
     * Stores the client and creates the model on first use; a null client leaves the model's
     * current client in place.
     */
    void setTaipHttpClient(ITaipHttpClient taipHttpClient) {
        mTaipHttpClient=taipHttpClient;
        if (taipModel == null) {
            taipModel = new TaipModel();
            if(mTaipHttpClient!=null){
                taipModel.setTaipHttpClient(mTaipHttpClient);
            }
        }else {
            if(mTaipHttpClient!=null){
                taipModel.setTaipHttpClient(mTaipHttpClient);
            }
        }
    }

    private ITaipHttpClient mTaipHttpClient;

    /**
     * @return taip 检测通过
     */
    boolean checkTaip(WebView webView, String url) {
        // startsWith("taip") covers both the taip and taips schemes.
        if (!TextUtils.isEmpty(url) && url.startsWith("taip")) {
            // Unregister-then-register keeps a single registration for this engine across repeated
            // checks.
            registerEventObserver();
            if (taipModel == null) {
                taipModel = new TaipModel();
                if (mTaipHttpClient!=null){
                    taipModel.setTaipHttpClient(mTaipHttpClient);
                }
            }
            // Later loads and cookie syncing use this WebView, so it is replaced on each
            // intercepted URL.
            mWebView = webView;
            TProxyCaller caller = new TProxyCaller(new TaipParser(url));
            call(caller);
            return true;
        }
        return false;
    }

    boolean checkTargetPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // An exact monitor-path match wins over parked callers and broadcasts the stored
        // RefreshCacheEvent.
        if (mMonitorPaths.get(url) != null) {
            TaipEventCenter.getInstance().sendEvent(mMonitorPaths.get(url));
            return true;
        } else {
            Map.Entry<String, TProxyCaller> want = null;
            // The first parked key found as a substring of the URL is taken; if several match,
            // HashMap iteration order decides which.
            for (Map.Entry<String, TProxyCaller> entry : mCallers.entrySet()) {
                if (url.contains(entry.getKey())) {
                    want = entry;
                    break;
                }
            }
            if (want != null) {
                // Removed before running so the same load cannot trigger it twice; call parks it
                // again if another auth step is returned.
                mCallers.remove(want.getKey());
                call(want.getValue());
                return true;
            } else {
                return false;
            }
        }
    }

    private void call(final TProxyCaller caller) {
        caller.call(new TaipCallback<AapOut>() {
            @Override
            public void onResponse(AapOut result) {
                String authPath = result.getAuthPath();
                String targetPath = result.getTargetPath();

                List<String> list = result.getCookies();
                // Each cookie is set for the target path synchronously, before the posted page
                // load runs.
                if (list != null && list.size() > 0) {
                    for (String cookie : list) {
                        syncCookie(targetPath, cookie);
                    }
                }
                if (!TextUtils.isEmpty(result.getMonitorPath())) {
                    mMonitorPaths.put(result.getMonitorPath(), new RefreshCacheEvent());
                }
                // With an auth path, the auth page loads and the caller is parked under the target
                // path; otherwise the target loads only if it starts with http.
                if (!TextUtils.isEmpty(authPath)) {
                    loadUrl(authPath);
                    mCallers.put(targetPath, caller);
                } else {
                    if(!TextUtils.isEmpty(targetPath)&&targetPath.startsWith("http")) {
                        loadUrl(targetPath);
                    }
                }

                // Success is broadcast only for the direct case, which lets the observer above
                // finish the account flow.
                if (TextUtils.isEmpty(authPath) && !TextUtils.isEmpty(targetPath) && targetPath.startsWith("http")) {
                    NetEvent netEvent = new NetEvent(NetEvent.Type.REQUEST_TAIP_URL, result, NetEvent.Code.SUCCEED, "", null);
                    TaipEventCenter.getInstance().sendEvent(netEvent);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable throwable) {
                // The failure page embeds the code and the HTML-escaped message; a null message
                // prints as the text null.
                loadData(String.format(Locale.getDefault(), "<html><body><font size='20'>TAIP API ERROR.</font><br>" +
                        "<font size='14'>ERROR_CODE：%d<br>ERROR_MSG：%s</font></body></html>", errorCode,
                        errorMsg == null ? null : TextUtils.htmlEncode(errorMsg)));
                NetEvent netEvent = new NetEvent(NetEvent.Type.REQUEST_TAIP_URL, "", errorCode, errorMsg, throwable);
                TaipEventCenter.getInstance().sendEvent(netEvent);
            }
        });
    }

    private void syncCookie(String url, String cookie) {
        // Before API 21, CookieSyncManager must be created before CookieManager is used.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(mWebView.getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
    }

    void loadUrl(final String url) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Empty URLs are dropped on the UI thread rather than loaded.
                if (!TextUtils.isEmpty(url)) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    private void loadData(final String data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadData(data, "text/html;charset=UTF-8", null);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private String appendUrl(String url, String publicKey) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return String.format(url.contains("?") ? url + "&%s=%s" : url + "?%s=%s", "ic", publicKey);
    }

    private void registerEventObserver() {
        Taip.unregistTaipEventObserver(mTaipObserverAdapt);
        Taip.registTaipEventObserver(mTaipObserverAdapt);
    }

    void removeObserver() {
        Taip.unregistTaipEventObserver(mTaipObserverAdapt);
    }
}
