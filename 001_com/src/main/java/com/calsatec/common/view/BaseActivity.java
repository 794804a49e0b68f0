/*
 * Activity base that colors the status bar from the theme on creation; subclasses get this only if
 * their onCreate calls super.onCreate.
 */
package com.calsatec.common.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syvero.tutils.TImmersedStatusBarUtil;

/**
 * 消息模块页面的基类（support 库 FragmentActivity）：创建时把状态栏设为主题色。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TImmersedStatusBarUtil.setStatusBarColorWithTheme(this);
    }
}
