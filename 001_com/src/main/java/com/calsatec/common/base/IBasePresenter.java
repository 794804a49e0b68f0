package com.calsatec.common.base;

/**
 * MVP 中 Presenter 的基础接口（各 Contract.Presenter 继承它）；View 销毁时调用
 * {@link #onDestroyPresenter()} 释放 Presenter 持有的资源。
 */
public interface IBasePresenter<V> {

    void onDestroyPresenter();
}
