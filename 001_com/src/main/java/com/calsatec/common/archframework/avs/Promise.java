/*
 * Result interface that a bound receiver implements; the dispatcher calls it on the main thread
 * after any annotated result methods.
 */
package com.calsatec.common.archframework.avs;

/**
 * 绑定目标（Fragment、ViewModel 等）实现的结果接口；由 ActionDispatcher 在主线程调用。
 */
public interface Promise {

    void resolve(String action, LightBundle args);

    void reject(String action, int code, String message);
}
