/*
 * Shows a recycle bin detail screen. It has a back-and-title navigation bar titled 详情, and its
 * back button hands off to the host activity's back handling. Below the bar sits the inflated
 * detail layout.
 */
package com.calsatec.recyclebin;

import android.view.LayoutInflater;
import android.view.View;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.common.BaseTitleFragment;

/**
 * 废纸篓详情
 */
public class RecycleBinDetailFragment extends BaseTitleFragment {

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        builder.setTitle("详情");
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        builder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        return builder;
    }

    @Override
    public View onCreateContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_recycle_bin_detail, null, false);
    }

}
