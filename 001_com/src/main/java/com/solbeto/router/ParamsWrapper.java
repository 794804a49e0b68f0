/*
 * Carries the named arguments and the VPromise of one route call from CPromise to a Mirror, which
 * reads them through ModuleDelegater.
 */
package com.solbeto.router;

import java.util.Collections;
import java.util.Map;

/**
 * 一次路由调用交给 Mirror 的参数：按名取值的参数表和这次调用的 VPromise。
 */
public class ParamsWrapper {

    private final Map<String, Object> params;
    private final VPromise promise;

    public ParamsWrapper(Map<String, Object> params, VPromise promise) {
        // A null map becomes an empty one, so get returns null instead of failing.
        this.params = params != null ? params : Collections.<String, Object>emptyMap();
        this.promise = promise;
    }

    /**
     * 名为 name 的参数；没有时为 null
     */
    public Object get(String name) {
        return params.get(name);
    }

    public VPromise getPromise() {
        return promise;
    }
}
