/*
 * Widest listener; only this one receives right-button taps.
 */
package com.syvero.toon.view.navigationBar;

/**
 * 标题栏返回按钮、标题与右侧按钮的点击回调。
 */
public interface INavigationBarRightListener extends INavigationBarBTListener {

    void onRightClick();
}
