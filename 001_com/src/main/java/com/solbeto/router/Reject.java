/*
 * Defines the failure callback a route caller supplies.
 */
package com.solbeto.router;

/**
 * 路由调用失败的回调：找不到模块、路径，参数不符，提供者抛出异常或 reject。
 */
public interface Reject {
    void call(Exception e);
}
