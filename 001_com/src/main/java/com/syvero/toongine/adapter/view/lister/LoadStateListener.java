/*
 * Two no-argument callbacks separating a successful page load from a failed one.
 */
package com.syvero.toongine.adapter.view.lister;

/**
 * ToongineView 页面加载结果（按加载结束时的网络状态）。
 */
public interface LoadStateListener {

    void onLoadSucsess();

    void onLoadFailed();
}
