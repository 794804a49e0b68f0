package com.calsatec.common.base;

import android.content.Context;

/**
 * MVP 中 View 的基础接口（各 Contract.View 继承它）。
 */
public interface IBaseView<P> {

    void setPresenter(P presenter);

    Context getContext();
}
