/*
 * Two callbacks: whether the title bar should show, and the new title text.
 */
package com.syvero.toongine.adapter.view.lister;

/**
 * ToongineView 页面要求显示/隐藏标题栏或标题变化。
 */
public interface TitleChangeListener {

    void isShowTitle(boolean isShow);

    void onTitleChange(String title);
}
