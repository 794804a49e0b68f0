/*
 * Stand-in: part of the AEWebView web-app engine (a WebView with a JS bridge), an outside library the
 * first commit does not carry. Stands in for its JS-bridge callback type.
 */
package com.syvero.toongine.aewebview.jsbridge;

/**
 * 页面对原生事件的应答回调（stand-in）。
 */
public interface ICallBackFunction {

    void onCallBack(String data);
}
