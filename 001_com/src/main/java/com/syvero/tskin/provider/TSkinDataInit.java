/*
 * Forwards login and logout events to a single SkinProvider created with this object, passing the
 * application on.
 */
package com.syvero.tskin.provider;

import android.app.Application;

import java.util.Map;

/**
 * 皮肤模块的 MQ 订阅者：登录事件（System.loginEvent）时加载皮肤，退出事件（System.logoutEvent）时清理皮肤。
 * 由生成的 Subject 类按方法名注册，方法名与参数不可改。
 */
public class TSkinDataInit {

    private final SkinProvider mSkinProvider = new SkinProvider();

    public void TSkinLoginInEvent(Application application, Map<String, Object> params) {
        mSkinProvider.loginInitSkin(application);
    }

    public void TSkinLoginOutEvent(Application application, Map<String, Object> params) {
        mSkinProvider.exitCleanSkin(application);
    }
}
