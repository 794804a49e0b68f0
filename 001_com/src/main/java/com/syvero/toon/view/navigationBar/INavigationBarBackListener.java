/*
 * Base callback held by NavigationBuilder for the back button.
 */
package com.syvero.toon.view.navigationBar;

/**
 * 标题栏返回按钮的点击回调。
 */
public interface INavigationBarBackListener {

    void onBackClick();
}
