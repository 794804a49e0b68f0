/*
 * Single callback with no arguments, fired when a page load ends.
 */
package com.syvero.toongine.adapter.view.lister;

/**
 * ToongineView 页面加载结束。
 */
public interface LoadFinishListener {

    void onLoadFinish();
}
