/*
 * Shows a vertical list of app libraries and opens PluginAppLibraryActivity for the tapped entry.
 * The main library from PreloadAppResource comes first, followed by any other libraries.
 * loadAppLibrary runs once from onCreate and again on each tap of the no-network view. It refills
 * one shared list that the adapter was given on the first load, so later loads only call
 * notifyDataSetChanged. The item click listener reads that same list to pick the tapped entry. It
 * then packs the entry's uid, installed-app list, resource and load URL into the launch intent.
 */
package syvero.com.appui.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import appui.systoon.com.appui_project.R;

import com.syvero.tutils.ThemeConfigUtil;

import java.util.ArrayList;

import syvero.com.appui.model.PreloadAppResource;
import syvero.com.appui.model.bean.AppResource;
import syvero.com.appui.util.AppHelper;
import syvero.com.appui.util.AppManager;
import syvero.com.appui.view.adapter.AccountNumAdapter;
import syvero.com.appui.view.base.BaseTitleActivity;

/**
 * 公众号
 */
public class AccountNumActivity extends BaseTitleActivity {

    private RecyclerView recyclerView;//RecyclerView控件
    private RelativeLayout rootView;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * reassigned after creation.
     */
    private ArrayList<AppResource> libraryList;//应用库数组
    private AccountNumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_num);
        //初始化标题栏
        initTitle();
        //获取activity管理器实例，并添加该Activity
        AppManager.getAppManager().addActivity(this);

        rootView = (RelativeLayout) findViewById(R.id.root_account_num);
        recyclerView = (RecyclerView) findViewById(R.id.rv_account_num);
        recyclerView.setBackgroundColor(ThemeConfigUtil.getColor("list_background_color"));

        //指定Recyclerview的布局方式
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Tapping the no-network view retries the same load that onCreate performs.
        getNoNet().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAppLibrary();
            }
        });

        loadAppLibrary();
    }

    /**
     * 加载应用库
     */
    private void loadAppLibrary() {
        // Clearing rather than creating a new list keeps the adapter pointing at the current data.
        // For example, a main library plus two others gives three rows, with the main one at
        // position 0.
        if (libraryList == null) {
            libraryList = new ArrayList<>();
        } else {
            libraryList.clear();
        }
        AppResource mainLib = PreloadAppResource.getInstance().getMainUrlBean();
        if (mainLib != null) libraryList.add(mainLib);
        ArrayList<AppResource> otherLibs = PreloadAppResource.getInstance().getOtherUrlResource();
        if (otherLibs != null && otherLibs.size() > 0)
            libraryList.addAll(otherLibs);
        // The adapter and its click listener are set up only on the first load; later loads just
        // notify it of the refilled list.
        if (adapter == null) {
            adapter = new AccountNumAdapter(this, libraryList);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private AccountNumAdapter.OnItemClickListener itemClickListener = new AccountNumAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Ignores positions outside the current list. For example, position 3 returns when the
            // list holds three entries.
            if (libraryList == null || libraryList.size() <= 0 || position >= libraryList.size())
                return;
            AppResource bean = libraryList.get(position);
            if (bean != null) {
                Intent intent = new Intent(AccountNumActivity.this, PluginAppLibraryActivity.class);
                intent.putExtra("TOON_APP_UID", bean.getUid());
                // The bundle holds two lookups by the same uid: the installed-app list and the app
                // resource.
                Bundle b = new Bundle();
                //存储已安装应用列表
                b.putStringArrayList("TOON_APP_INSTALLAPPLIST",
                        new AppHelper().getInstallAppListByUid(AccountNumActivity.this, bean.getUid()));
                b.putSerializable("TOON_APP_RESOURCE", new AppHelper().getAppResourceByUid(bean.getUid()));
                intent.putExtra("TOON_APP_INSTALLAPPBUNDLE", b);
                String loadUrl = "";
                if (!TextUtils.isEmpty(bean.getUrl()) && ((TextUtils.indexOf(bean.getUrl(), "http://") == 0 ||
                        (TextUtils.indexOf(bean.getUrl(), "toon://") == 0)))) {
                    loadUrl = bean.getUrl();
                }
                //网页的加载地址
                intent.putExtra("TOON_APP_APPLIBURL", loadUrl);
                startActivity(intent);
            }
        }
    };


    /**
     * 初始化标题
     */
    private void initTitle() {
        setTitleText(getString(R.string.appui_title_library));
        // The title's back arrow closes the screen.
        getTLeftBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
