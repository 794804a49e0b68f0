/*
 * Stand-in for AEWebView, the WebView of the AEWebView web-app engine (a WebView with a JS bridge), an
 * outside library the first commit does not carry. This plain version is an android.webkit.WebView with
 * the members ToongineView calls: page events go to an ILoad, native events reach the page as DOM
 * CustomEvents, TAIP links are handled through Taip's WebViewClient proxy unless closed, cookies are
 * synced through CookieManager. It has no JS-to-native API set.
 */
package com.syvero.toongine.aewebview.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvero.taip.Taip;
import com.syvero.toongine.aewebview.bean.ILoad;
import com.syvero.toongine.aewebview.jsbridge.ICallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Web 应用容器的 WebView（stand-in，见文件头）。
 */
public class AEWebView extends WebView {

    private Activity mWebContext;
    private ILoad mILoad;
    private boolean mCloseTaip;

    @SuppressLint("SetJavaScriptEnabled")
    public AEWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        installClients();
    }

    public void setWebcontext(Activity activity) {
        mWebContext = activity;
    }

    public void setILoad(ILoad iLoad) {
        mILoad = iLoad;
    }

    /**
     * true 时不再经 Taip 代理处理 taip 链接。
     */
    public void isCloseTaip(boolean close) {
        if (mCloseTaip != close) {
            mCloseTaip = close;
            installClients();
        }
    }

    /**
     * 把原生事件交给页面：window 上派发名为 type 的 CustomEvent，detail 为 {status, msg, data}；
     * 派发的返回值交给 callBackFunction。
     */
    public void dispatch(String type, int status, String msg, String data, final ICallBackFunction callBackFunction) {
        JSONObject detail = new JSONObject();
        try {
            detail.put("status", status);
            detail.put("msg", msg);
            detail.put("data", data);
        } catch (JSONException e) {
            return;
        }
        String script = "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(type) + ",{detail:" + detail + "}))";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(value);
                }
            }
        });
    }

    public void syncCookie(String url, List<String> cookies) {
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookies) {
            cookieManager.setCookie(url, cookie);
        }
        cookieManager.flush();
    }

    public void releaseWebview() {
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(new WebViewClient());
        removeAllViews();
        destroy();
    }

    private void installClients() {
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mILoad != null) {
                    mILoad.onLocationHref(url);
                    mILoad.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mILoad != null) {
                    mILoad.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mILoad != null) {
                    mILoad.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        };
        if (mCloseTaip) {
            setWebViewClient(client);
        } else {
            Taip.setTaipClientProxy(this, client);
        }
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mILoad != null) {
                    mILoad.onTitleChange(title);
                }
            }
        });
    }
}
