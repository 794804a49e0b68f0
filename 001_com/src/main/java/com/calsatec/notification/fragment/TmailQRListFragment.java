/*
 * Shows a list of the user's QR tmail entries in a fragment with a back-and-title bar. The
 * presenter is created in onCreateContentView, which sets up the RecyclerView and adapter and then
 * asks the presenter to load data. The presenter answers through refreshTmailDetailListView. The
 * "qr_type" argument is read while building the navigation bar and decides what a tap does. With
 * type 0 the presenter handles the tap. Any other type sends the entry's name back through RxBus
 * and closes the screen.
 */
package com.calsatec.notification.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.email.t.message.R;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.common.BaseTitleFragment;
import com.calsatec.notification.adapter.TmailQRListAdapter;
import com.calsatec.notification.contract.TmailQRListContract;
import com.calsatec.notification.presenter.TmailQRListPresenter;
import com.calsatec.sdk.message.QRTmailBean;

import java.util.List;

public class TmailQRListFragment extends BaseTitleFragment implements TmailQRListContract.View {
    private TmailQRListContract.Presenter mPresenter;
    private TmailQRListAdapter mAdapter;
    /**
     * Holds the "qr_type" argument, 0 by default; it is set only when the navigation bar is built.
     */
    private int type;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        if (getArguments() != null) {
            type = getArguments().getInt("qr_type", 0);
        }
        if (navigationBuilder == null) {
            navigationBuilder = new NavigationBuilder();
        }
        navigationBuilder.setTitle(getString(R.string.tmail_select_miyou));
        navigationBuilder.setNavigationBarListener(new INavigationBarBackListener() {
            @Override
            public void onBackClick() {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE);
        return navigationBuilder;
    }

    /**
     * Left empty because the presenter is created directly in onCreateContentView.
     */
    @Override
    public void setPresenter(TmailQRListContract.Presenter presenter) {
    }

    @Override
    public View onCreateContentView() {
        // The presenter receives this view and is kept in mPresenter, which the click listener and
        // initData below use.
        mPresenter = new TmailQRListPresenter(this);
        View containerView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_tmail_select_tmail, null);
        RecyclerView tmailListView = (RecyclerView) containerView.findViewById(R.id.select_tmail_recyc);
        tmailListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        TmailQRListAdapter.OnTmailQRListItemClickListener itemListener = new TmailQRListAdapter.OnTmailQRListItemClickListener() {
            @Override
            public void onItemClick(QRTmailBean bean) {
                if (mPresenter != null) {
                    // Example: with qr_type 1, a tap puts the entry's name under "myTmail" in an
                    // Intent, posts it on RxBus, and goes back.
                    if (type == 0) {
                        mPresenter.onItemClick(bean);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("myTmail", bean.getName());
                        RxBus.getInstance().send(intent);
                        getActivity().onBackPressed();
                    }
                }
            }
        };

        // The adapter must exist before initData, since the presenter's callback calls
        // mAdapter.refreshData.
        mAdapter = new TmailQRListAdapter(getActivity(), itemListener);
        tmailListView.setAdapter(mAdapter);
        mPresenter.initData();
        return containerView;
    }

    @Override
    public void refreshTmailDetailListView(List<QRTmailBean> datalist) {
        // A null or empty result returns early, so the adapter keeps whatever list it already
        // shows.
        if (datalist == null || datalist.size() == 0) {
            return;
        }
        mAdapter.refreshData(datalist);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }
}
