/*
 * Navigation-bar listener bound to one fragment, together with a factory for the common "back and
 * title" bar that uses it.
 */
package com.syvero.toon.view.navigationBar;

import android.support.v4.app.Fragment;

/**
 * 页面标题栏的常用回调：点返回交给 fragment 所在 activity 的 onBackPressed（fragment 已不在 activity 上时不做什么），
 * 点标题不做什么；右侧按钮默认也不做什么，有右侧按钮的页面覆盖 {@link #onRightClick()}。
 */
public class FragmentBackListener implements INavigationBarRightListener {

    /**
     * Held strongly for the listener's lifetime, so the listener lives only as long as the bar
     * holding it.
     */
    private final Fragment mFragment;

    public FragmentBackListener(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * “返回+标题”的标题栏（builder 为 null 时新建一个），返回键如上。
     */
    public static NavigationBuilder backTitle(NavigationBuilder builder, String title, Fragment fragment) {
        // Lets callers chain onto an existing builder or start from defaults; the given builder is
        // changed in place and returned.
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        return builder.setType(NavigationBuilder.TYPE_BACK_TITLE).setTitle(title)
                .setNavigationBarListener(new FragmentBackListener(fragment));
    }

    @Override
    public void onBackClick() {
        // getActivity() is null once the fragment is detached, and a back tap then does nothing.
        if (mFragment.getActivity() != null) {
            mFragment.getActivity().onBackPressed();
        }
    }

    @Override
    public void onTitleClick(String title) {
    }

    @Override
    public void onRightClick() {
    }
}
