/*
 * Static accessors over the context held by TAppManager; getApplication casts that context, so the
 * stored context must be the Application itself.
 */
package com.calsatec.common.util;

import android.app.Application;
import android.content.Context;

import com.syvero.tutils.TAppManager;

/**
 * 消息模块取 Application 的入口，与 TAppManager 持有的是同一个 Application（initApp 继承自它）。
 */
public class IMContextUtils extends TAppManager {

    public static Application getApplication() {
        return (Application) getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }
}
