/*
 * Holds two nested interfaces and no shared state: the View exposes its Context and its display
 * calls, and the Presenter receives loadData, the end-of-display call and activity results.
 */
package com.syvero.phoenix.business.contract;

import android.content.Context;
import android.content.Intent;

/**
 * 启动页的 View 与 Presenter 约定：View 显示启动图并在展示结束后交给 Presenter 决定去向。
 */
public interface SplashContract {

    interface View {
        /**
         * 显示启动图（type 为 img/gif/noPage），展示结束后进入下一步
         */
        void startEnterMain(String type, String backgroundPath, String picPath);

        void hideView();

        Context getContext();
    }

    interface Presenter {
        /**
         * 选出本次启动显示的图片，并在后台刷新启动图缓存
         */
        void loadData();

        /**
         * 展示结束：首次启动（或升级后）进入引导页，否则进入主页路由
         */
        void taipEventCenterCall();

        /**
         * Takes the result triple in the same order as Activity.onActivityResult.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
