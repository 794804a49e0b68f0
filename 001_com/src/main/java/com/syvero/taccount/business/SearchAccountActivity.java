/*
 * Shows the search-account screen. It reads an optional SearchEntity from the launching intent's
 * "search" extra, gives its data to a new SearchAccountFragment, and installs that fragment as the
 * root of R.id.root.
 */
package com.syvero.taccount.business;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syvero.taccount.R;
import com.syvero.taccount.archframework.layout.BaseFragmentActivity;
import com.syvero.taccount.business.searchaccount.SearchAccountFragment;
import com.syvero.taccount.entitys.SearchEntity;

/**
 * 搜索帐户页
 *
 */
public class SearchAccountActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_root);

        SearchEntity searchEntity = null;
        if(getIntent() != null){
            searchEntity = (SearchEntity) getIntent().getSerializableExtra("search");
        }

        SearchAccountFragment searchAccountFragment = new SearchAccountFragment();

        // With no extra, or an extra that holds null, the fragment is added with no data set.
        if(searchEntity != null){
            searchAccountFragment.setDatas(searchEntity.getData());
        }

        // The fragment is built and given its data even when state is being restored.
        // setRootFragment decides whether it is used.
        setRootFragment(savedInstanceState, R.id.root, searchAccountFragment);
    }

}
