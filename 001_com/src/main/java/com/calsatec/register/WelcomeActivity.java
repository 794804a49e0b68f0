package com.calsatec.register;

import android.content.Intent;
import android.os.Bundle;

import com.calsatec.common.SingleFragmentActivity;

/**
 * 欢迎（注册）页面：清单中以 action "com.syvero.tmail.welcome"（R.string.register_action）声明，
 * MessageModel.openWelcomeActivity / OpenRegisterActivity 只按 action 打开它，不带 Fragment 类，
 * 所以这里补上创建新账号的 {@link AddNewTemailFragment}，其余行为与 {@link SingleFragmentActivity} 相同。
 */
public class WelcomeActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra(EXTRA_FRAGMENT_CLASS) == null) {
            intent.putExtra(EXTRA_FRAGMENT_CLASS, AddNewTemailFragment.class.getName());
        }
        super.onCreate(savedInstanceState);
    }
}
