/*
 * Stand-in: part of the AEWebView web-app engine (a WebView with a JS bridge), an outside library the
 * first commit does not carry. Stands in for its page-load listener type.
 */
package com.syvero.toongine.aewebview.bean;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * AEWebView 页面加载与标题回调（stand-in）。
 */
public interface ILoad {

    void onLocationHref(String sourceUrl);

    void onShowTitle(boolean isShowTitle);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onTitleChange(String title);
}
