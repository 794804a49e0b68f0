/*
 * Opens the account-management screen. startActivity builds an explicit intent from the given or
 * application context, and onCreate inflates the root layout and installs AccountManagerFragment
 * through setRootFragment.
 */
package com.syvero.taccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syvero.taccount.archframework.layout.BaseFragmentActivity;
import com.syvero.taccount.business.accountmanager.AccountManagerFragment;
import com.syvero.tutils.TAppManager;

/**
 * 账号管理页：在 activity_account_root 的 R.id.root 中放 AccountManagerFragment。
 */
public class AccountManagerActivity extends BaseFragmentActivity {

    /**
     * 打开账号管理页。context 不是 Activity（如 Application）时以新任务打开；为 null 时用应用上下文。
     */
    public static void startActivity(Context context) {
        Context from = context != null ? context : TAppManager.getContext();
        // Returns silently when neither the caller nor TAppManager supplies a context, so the call
        // becomes a no-op instead of a crash.
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, AccountManagerActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the page in the caller's task.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_root);
        setRootFragment(savedInstanceState, R.id.root, new AccountManagerFragment());
    }
}
