/*
 * Runs one parsed TAIP URL: one containing authorizeNAAP fetches the AAP and answers the callback;
 * any other non-empty URL requests proxy info, whose outcome is broadcast as an event, so the
 * callback is never called; empty URLs do nothing.
 */
package com.syvero.taip;

import android.text.TextUtils;

import com.syvero.taip.entity.AapOut;
import com.syvero.taip.interfaces.TaipCallback;

/**
 * Describe :对应链接执行请求操作类
 */

class TProxyCaller {
    private final TaipParser mTaipParser;

    TProxyCaller(TaipParser mTaipParser) {
        this.mTaipParser = mTaipParser;
    }

    void call(final TaipCallback<AapOut> callback) {
        String oUrl = mTaipParser.getOriginalUrl();
        if (!TextUtils.isEmpty(oUrl)) {
            if (oUrl.contains("authorizeNAAP")) {
                Taip.getAapWithCallback(mTaipParser.getOriginalUrl(), callback);
            } else {
                Taip.getProxyInfo(mTaipParser.getOriginalUrl());
            }
        }
    }
}
