/*
 * On login, TAppManager is initialised before the default skin is applied; on exit, a null skin is
 * applied.
 */
package com.syvero.tskin.provider;

import android.app.Application;

import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThemeConfigUtil;

/**
 * 皮肤加载：应用启动/登录时加载随应用发布的皮肤，退出时清理皮肤（清空颜色缓存、标记为未加载）。
 */
public class SkinProvider {

    public void loginInitSkin(Application application) {
        TAppManager.initApp(application);
        ThemeConfigUtil.applySkin(ThemeConfigUtil.DEFAULT_SKIN);
    }

    public void exitCleanSkin(Application application) {
        ThemeConfigUtil.applySkin(null);
    }
}
