/*
 * Lists the apps of one app library URL page by page, in a list with pull-to-refresh and
 * pull-to-load. Intent extras give the uid and URL; only when the URL is non-empty is a bundle
 * read for installed ids, a resource, an "only" flag and extra info, which set the title and go to
 * the presenter. Page 0 of 10 items is requested on create. Pulling up asks for the next page,
 * pulling down clears the data and starts again from page 0, and the presenter delivers each page
 * through showAddData.
 */
package syvero.com.appui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import appui.systoon.com.appui_project.R;

import com.syvero.toon.view.RefreshLoadLayout;
import com.syvero.tutils.ThemeConfigUtil;

import java.util.ArrayList;
import java.util.List;

import syvero.com.appui.contract.PluginAppLibraryContract;
import syvero.com.appui.model.bean.AppResource;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.presenter.PluginAppLibraryPresenter;
import syvero.com.appui.util.AppManager;
import syvero.com.appui.util.ButtonUtil;
import syvero.com.appui.view.adapter.AppLibraryAdapter;
import syvero.com.appui.view.base.BaseTitleActivity;

public class PluginAppLibraryActivity extends BaseTitleActivity implements PluginAppLibraryContract.View, AdapterView.OnItemClickListener {
    private PluginAppLibraryContract.Presenter mPresenter;
    private List<WebAppInfo> data = new ArrayList<>();
    private ListView mListViewForScrollViewAdd;
    private RefreshLoadLayout springView;
    private AppLibraryAdapter adapter;
    private String uid, applibUrl;
    private ArrayList<String> installAppList = null;
    private AppResource appResource;

    private LinearLayout llApp;
    private boolean only;
    private Object additionInfo = null;

    /**
     * Index of the last page requested, starting at 0. A load moves it up by one and onRefresh
     * sets it back to 0.
     */
    private int pageNum = 0;

    private void initDataFromFront() {
        uid = getIntent().getStringExtra("TOON_APP_UID");
        applibUrl = getIntent().getStringExtra("TOON_APP_APPLIBURL");
        // With an empty URL the bundle is not read, so installAppList, appResource, only and
        // additionInfo keep null, null, false and null.
        if (!TextUtils.isEmpty(applibUrl)) {
            Bundle bundle = null;
            if (getIntent().getExtras() != null) {
                bundle = getIntent().getBundleExtra("TOON_APP_INSTALLAPPBUNDLE");
            }
            if (bundle != null) {
                installAppList = bundle.getStringArrayList("TOON_APP_INSTALLAPPLIST");
                appResource = (AppResource) bundle.getSerializable("TOON_APP_RESOURCE");
                try {
                    // A missing key yields false; if the call throws, only stays false.
                    only = bundle.getBoolean("TOON_APP_RESOURCE_ONLY");
                } catch (Exception e) {
                }
                additionInfo = bundle.get("TOON_APP_ADDITIONINFO");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(appui.systoon.com.appui_project.R.layout.activity_plugapp_item);
        AppManager.getAppManager().addActivity(PluginAppLibraryActivity.this);
        initDataFromFront();
        initTitle();
        initView();

    }


    private void initTitle() {
        // The resource name is used only when it is non-empty and only is false; otherwise the
        // generic library title is shown.
        if (appResource != null && !TextUtils.isEmpty(appResource.getName()) && !only) {
            setTitleText(appResource.getName());
        } else {
            setTitleText(getString(appui.systoon.com.appui_project.R.string.appui_title_library));
        }
        getTLeftBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        llApp = (LinearLayout) findViewById(R.id.ll_added_plugin_app_core);
        mListViewForScrollViewAdd = (ListView) findViewById(R.id.id_content_view);
        mListViewForScrollViewAdd.setBackgroundColor(ThemeConfigUtil.getColor("list_background_color"));
        mListViewForScrollViewAdd.setOnItemClickListener(this);

        springView = (RefreshLoadLayout) findViewById(R.id.ptr_ptl);
        // Refresh and load are kept from overlapping, since both change data and pageNum.
        springView.setAllowLoadWhenRefreshing(false);
        springView.setAllowRefreshWhenLoading(false);
        springView.setRefreshListener(new RefreshLoadLayout.RefreshListener() {
            @Override
            public boolean updateRefreshView(View headerView, int state) {
                return false;
            }

            @Override
            public void onRefresh(RefreshLoadLayout parent) {

            }

            @Override
            public void onStateChanged(RefreshLoadLayout parent, int state, int oldState) {
                // When a refresh starts, pull-to-load is disabled and the list redrawn. onRefresh
                // then clears the data and requests the first page again.
                if (state == RefreshLoadLayout.STATE_PTR_REFRESHING) {
                    parent.setIsEnablePtlOrPtll(false);
                    ((BaseAdapter) parent.getListViewAdapter()).notifyDataSetChanged();
                    PluginAppLibraryActivity.this.onRefresh();
                }
            }
        });
        springView.setListLoadListener(new RefreshLoadLayout.ListLoadListener() {
            @Nullable
            @Override
            public RefreshLoadLayout.VH createListLoadViewHolder(ViewGroup parent) {
                return null;
            }

            @Override
            public void onLoad(RefreshLoadLayout parent) {

            }

            @Override
            public void onStateChanged(RefreshLoadLayout parent, int state, int oldState) {
                // Pull-to-refresh is disabled during the load. The pre-increment means that after
                // page 0 the first load asks for page 1, with 10 items.
                if (state == RefreshLoadLayout.STATE_PTL_LOADING) {
                    parent.setIsEnablePtr(false);
                    mPresenter.loadMore(applibUrl, ++pageNum, 10);//触发业务层数据的刷新
                }
            }
        });
        springView.setHasMore(true);
        // The presenter receives the intent data before the first list request in
        // initDataForActivity.
        mPresenter = new PluginAppLibraryPresenter(this);
        mPresenter.getIntentData(uid, appResource, installAppList, additionInfo);
        adapter = new AppLibraryAdapter(this, data);
        springView.setAdapter(adapter);
        getNoNet().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry on the no-network view asks the presenter to refresh the URL; data and
                // pageNum are left as they are.
                mPresenter.refreshList(applibUrl);
            }
        });
        initDataForActivity();
    }

    private void initDataForActivity() {
        mPresenter.getAppLibraryList(applibUrl, pageNum, 10);
    }

    @Override
    public void setPresenter(PluginAppLibraryContract.Presenter presenter) {
        // Puts a separate adapter over the same data list on the list view.
        AppLibraryAdapter addAdapter = new AppLibraryAdapter(this, data);
        mListViewForScrollViewAdd.setAdapter(addAdapter);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setListViewVisibility(int vis) {
        llApp.setVisibility(vis);
    }

    @Override
    public void showAddData(List<WebAppInfo> data, boolean firstPage) {
        // Pages are appended, so a refresh depends on onRefresh having cleared the list first. The
        // empty view depends on the total count, not on this page.
        this.data.addAll(data);
        if (this.data.size() == 0) {
            showNoDataView();
        } else {
            dismissNoDataView();
        }
        springView.setIsEnablePtlOrPtll(true);
        adapter.notifyDataSetChanged();
        // A page of exactly 10 means more may follow; a page of 7 ends loading.
        stopFreshAndLoad(data.size() == 10, firstPage);
    }

    @Override
    public void stopFreshAndLoad(boolean hasMore, boolean firstPage) {
        if (springView != null) {
            // firstPage ends a refresh and reopens loading; otherwise pull-to-refresh, disabled when
            // loading began, is enabled again.
            if (firstPage) {
                springView.finishRefresh();
                springView.setHasMore(true);
            } else {
                springView.setIsEnablePtr(true);
                springView.finishLoad(hasMore);
            }
        }
    }

    final ButtonUtil buttonUtil = new ButtonUtil();
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

        // Rapid repeated taps are dropped so an item is handled only once.
        if (!buttonUtil.isFastDoubleClick()) {
            mPresenter.onAppLibraryItemClick(this, parent, view, position, id);
        }
    }

    @Override
    protected void onDestroy() {
        // References are cleared before the superclass teardown.
        mPresenter = null;
        llApp = null;
        mListViewForScrollViewAdd = null;
        super.onDestroy();
    }

    @Override
    public void setCloseImgVisibity(boolean visible) {
        // The argument is ignored: false is always passed, so the close image stays hidden.
        super.setCloseImgVisibity(false);
    }

    private void onRefresh() {
        // Clearing before the request keeps the new first page from being appended to old items.
        data.clear();
        pageNum = 0;
        mPresenter.refreshList(applibUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PluginAppLibraryPresenter.REQUEST_ADD_APP:
                // Only a non-null result intent is checked; resultCode is not. The returned id
                // goes into the presenter's installed list, when it has one, before the list is
                // reloaded.
                if (data != null) {
                    String appid = data.getStringExtra("PLUGINAPP_RETURENID_FLAG");
                    if(mPresenter.getInstallArrayList()!=null){
                        mPresenter.getInstallArrayList().add(appid);
                    }
                    onRefresh();
                    adapter.notifyDataSetChanged();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
