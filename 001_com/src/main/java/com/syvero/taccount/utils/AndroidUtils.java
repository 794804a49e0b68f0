package com.syvero.taccount.utils;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 账户模块的全局量：Application、状态栏高度和两个 Gson。init 在应用启动（ApplicationTopic.onCreate）时调用。
 */
public class AndroidUtils {

    public static Application APP;

    /**
     * 状态栏高度（px），init 时读取。
     */
    public static int sStatusBarHeight;

    public static final Gson GSON = new Gson();

    /**
     * 读成 Map/List 时，整数保持为 Long（如 {"n":1} 得到 1L 而不是 1.0），小数为 Double。
     */
    public static final Gson GSON_MAP_OBJ = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static void init(Application application) {
        APP = application;
        sStatusBarHeight = ScreenUtil.getStatusBarHeight();
    }

    /**
     * dp 转 px，换算同 ScreenUtil.dp2px。
     */
    public static int dp(float value) {
        return ScreenUtil.dp2px(value);
    }
}
