/*
 * Wraps an optional WebViewClient so that any URL the engine claims through checkTaip is consumed
 * before the wrapped client sees it, while other callbacks are forwarded unchanged. Both
 * shouldOverrideUrlLoading overloads and onPageStarted ask the same TaipEngine instance, so
 * whatever state those checks keep lives as long as the proxy. For URLs the engine does not claim,
 * onPageStarted also calls checkTargetPath before the delegate runs. Without a delegate, callbacks
 * fall back to the WebViewClient defaults, except onLoadResource, the legacy onReceivedError and
 * doUpdateVisitedHistory, which then do nothing.
 */
package com.syvero.taip;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 的 TAIP 加载代理：taip/taips 链接交给 {@link TaipEngine} 处理并拦截，
 * 每次开始加载页面时让引擎检查授权后的目标地址和监控地址，其余回调转给原来的 {@link WebViewClient}。
 */
public class TaipWebViewClientProxy extends WebViewClient {

    /**
     * May be null; each forwarding method checks it before use.
     */
    private final WebViewClient mDelegate;
    /**
     * One engine per proxy, shared by all the URL checks below.
     */
    private final TaipEngine mTaipEngine = new TaipEngine();

    public TaipWebViewClientProxy() {
        this(null);
    }

    public TaipWebViewClientProxy(WebViewClient delegate) {
        mDelegate = delegate;
    }

    /**
     * 移除引擎在事件中心注册的观察者，换用新代理前调用。
     */
    public void removeObserver() {
        mTaipEngine.removeObserver();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A claimed URL returns true, so the WebView does not load it and the delegate is never
        // consulted.
        if (mTaipEngine.checkTaip(view, url)) {
            return true;
        }
        // Without a delegate this returns false, letting the WebView load the URL itself.
        return mDelegate != null && mDelegate.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Same check as the String overload, applied to the request URL so both callback paths
        // behave alike.
        if (mTaipEngine.checkTaip(view, request.getUrl().toString())) {
            return true;
        }
        return mDelegate != null && mDelegate.shouldOverrideUrlLoading(view, request);
    }

    /**
     * 直接 loadUrl 的 taip 链接不经过 shouldOverrideUrlLoading，在这里接手并停止加载；
     * 其它页面交给 checkTargetPath（授权完成回到目标地址、监控地址）。
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mTaipEngine.checkTaip(view, url)) {
            // Stopping here keeps the claimed URL from loading, and neither checkTargetPath nor
            // the delegate sees this page start.
            view.stopLoading();
            return;
        }
        // Runs before the delegate for every page start not claimed above.
        mTaipEngine.checkTargetPath(url);
        if (mDelegate != null) {
            mDelegate.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mDelegate != null) {
            mDelegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (mDelegate != null) {
            mDelegate.onLoadResource(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return mDelegate != null ? mDelegate.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mDelegate != null) {
            mDelegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (mDelegate != null) {
            mDelegate.onReceivedError(view, request, error);
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mDelegate != null) {
            mDelegate.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mDelegate != null) {
            mDelegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
