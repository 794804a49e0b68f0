/*
 * Entry screen of the recycle bin. It has a back-and-title navigation bar titled 废纸篓 and a content
 * layout whose manager row opens the recycle bin list. Each click goes through a fast-click check
 * before the switch on view id, and the list opens as a single fragment through MessageModel.
 */
package com.calsatec.recyclebin;

import android.view.View;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.common.util.NoticeFastClickUtils;
import com.calsatec.module.MessageModel;

public class RecycleBinFragment extends BaseTitleFragment implements View.OnClickListener {

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder) {
        // A null builder is replaced with a fresh one, so the settings below always have a target.
        if (builder == null) {
            builder = new NavigationBuilder();
        }
        builder.setTitle("废纸篓");
        builder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        builder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        return builder;
    }

    @Override
    public View onCreateContentView() {
        View recycleView = View.inflate(getContext(), R.layout.fragment_recycle_bin, null);
        recycleView.findViewById(R.id.ll_recycle_bin_manager).setOnClickListener(this);
        return recycleView;
    }

    @Override
    public void onClick(View v) {
        // Clicks that the fast-click check flags for this view id are dropped before any screen
        // opens.
        if (NoticeFastClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_recycle_bin_manager:
                MessageModel.getInstance().openSingleFragment(
                        getActivity(), null, RecycleBinListFragment.class);
                break;
        }
    }
}
