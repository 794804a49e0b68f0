/*
 * Defines the per-module dispatcher that CPromise loads by class name and calls with a path.
 */
package com.solbeto.router.interfaces;

import com.solbeto.router.ParamsWrapper;

/**
 * 一个路由模块（scheme://host）的入口：按路径把调用交给提供者的方法。
 */
public interface IMirror {
    void invoke(String path, ParamsWrapper params) throws Exception;
}
