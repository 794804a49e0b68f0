/*
 * Lets a WebView client claim URLs on the taips scheme and turns watched page paths into
 * cache-refresh events sent through the shared event center. checkTaip stores the WebView it is
 * given. The load methods later use that stored reference from a main-looper Handler, so checkTaip
 * must have matched before any load runs.
 */
package com.syvero.taip.wb;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.syvero.taip.TaipEventCenter;
import com.syvero.taip.events.RefreshCacheEvent;

import java.util.HashMap;

/**
 * 调用方统一调用入口
 */
class TaipEngine {
    String TAIPS_SCHEME = "taips";
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;

    /**
     * Maps a page path to the event sent when that path is reached; checkTargetPath treats a
     * missing key and a null value the same.
     */
    private HashMap<String, RefreshCacheEvent> mMonitorPaths = new HashMap<>();

    /**
     * @return
     * true web跳转Intent传参协议
     */
    boolean checkTaip(WebView webView, String url) {
        boolean taip;
        if (!TextUtils.isEmpty(url) && url.startsWith(TAIPS_SCHEME)) {
            this.mWebView = webView;
            call();
            taip = true;
        } else {
            taip = false;
        }
        return taip;
    }

    boolean checkTargetPath(String path) {
        boolean taip;
        if (TextUtils.isEmpty(path)) {
            taip = false;
        } else {
            if (mMonitorPaths.get(path) != null) {
                RefreshCacheEvent refreshCacheEvent = mMonitorPaths.get(path);
                TaipEventCenter.getInstance().sendEvent(refreshCacheEvent);
                taip = true;
            } else {
                taip = false;
            }
        }
        return taip;
    }

    private void call() {
    }

    private void syncCookie(String url, String cookieString) {
        // Below Lollipop a CookieSyncManager instance must exist before CookieManager is used, and
        // creating it needs the stored WebView's context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mWebView.getContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookieString);
    }

    void loadUrl(final String url) {
        // WebView calls must run on its UI thread, so the load is posted; mWebView is read when
        // the runnable runs, not when it is posted.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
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
}
