/*
 * Base activity whose one helper installs a root fragment at most once and records its container
 * for BaseFragment.
 */
package com.syvero.taccount.archframework.layout;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 帐户模块页面的基类：在容器中放入根 Fragment（页面重建时沿用系统恢复的 Fragment，不再新建），
 * 并把该容器设为 {@link BaseFragment#showEmpty} 放置空页面的根布局。
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected void setRootFragment(Bundle savedInstanceState, @IdRes int containerId, Fragment fragment) {
        // Recorded before the transaction, so BaseFragment gets this container even when no new
        // fragment is committed.
        BaseFragment.setRootViewId(containerId);
        // On recreation the system has already restored a fragment here, and replacing it would
        // throw away its restored state.
        if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(containerId) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment, fragment.getClass().getCanonicalName())
                    .commitAllowingStateLoss();
        }
    }
}
