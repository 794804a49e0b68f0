/*
 * Shows the add-account screen: it loads the shared root layout and installs a new
 * AddAccountFragment in R.id.root through setRootFragment, passing along the saved state.
 */
package com.syvero.taccount.business;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syvero.taccount.R;
import com.syvero.taccount.archframework.layout.BaseFragmentActivity;
import com.syvero.taccount.business.addaccount.AddAccountFragment;

/**
 * 添加帐户页
 *
 */
public class AddAccountActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_root);

        setRootFragment(savedInstanceState, R.id.root, new AddAccountFragment());
    }
}
