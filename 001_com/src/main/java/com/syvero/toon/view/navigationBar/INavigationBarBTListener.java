/*
 * Adds the title tap on top of the back callback.
 */
package com.syvero.toon.view.navigationBar;

/**
 * 标题栏返回按钮与标题的点击回调。
 */
public interface INavigationBarBTListener extends INavigationBarBackListener {

    void onTitleClick(String title);
}
