/*
 * Builds every titled screen from one shared layout: a navigation bar, a divider and a container,
 * with the subclass's content view filling the container below the bar. onCreate calls the hooks
 * in a fixed order. Passed-in data is therefore read before the bar and content are built, and
 * listeners are set after the content exists. A single loading dialog is created lazily, reused
 * across calls and dismissed on destroy.
 */
package com.calsatec.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calsatec.common.view.BaseActivity;
import com.calsatec.customView.BaseLoadingDialog;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.ThemeConfigUtil;

/**
 * 带标题栏的页面基类（与 {@link BaseTitleFragment} 相同的布局）。创建时依次调用：
 * {@link #initDataFromFront()}（读取传入数据）、{@link #onCreateNavigationBarByBuilder}（配置标题栏）、
 * {@link #onCreateContentView()}（标题栏下方的内容）、{@link #setViewListener()}、{@link #initDataForActivity()}。
 */
public abstract class BaseTitleActivity extends BaseActivity {

    protected NavigationBar mNavigationBar;
    protected View mDivideLine;
    protected View mContentView;
    private BaseLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the divider, title bar and container ids looked up below, or the
        // lookups and casts fail.
        setContentView(com.tmailview.R.layout.tmail_base_title_layout);
        mDivideLine = findViewById(com.tmailview.R.id.main_layout_divider);
        mDivideLine.setBackgroundColor(ThemeConfigUtil.getColor("separator_color"));
        // Runs before the bar is built, so onCreateNavigationBarByBuilder can use values read from
        // the intent.
        initDataFromFront();
        mNavigationBar = (NavigationBar) findViewById(com.tmailview.R.id.tmail_title_bar);
        mNavigationBar.init(onCreateNavigationBarByBuilder(new NavigationBuilder()));
        mContentView = onCreateContentView();
        if (mContentView != null) {
            // A content view already attached to another parent is detached first, since a view
            // can have only one parent.
            if (mContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            LinearLayout container = (LinearLayout) findViewById(com.tmailview.R.id.main_layout_container);
            container.setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor"));
            // Height 0 with weight 1 lets the content take all the space left under the bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1.0f;
            container.addView(mContentView, params);
        }
        setViewListener();
        initDataForActivity();
    }

    protected abstract NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder);

    public abstract View onCreateContentView();

    /**
     * 在标题栏与内容创建之前读取传入的数据。
     */
    public void initDataFromFront() {
    }

    public void setViewListener() {
    }

    public void initDataForActivity() {
    }

    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(cancelable, null);
    }

    public void showLoadingDialog(boolean cancelable, String tip) {
        // No dialog is shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new BaseLoadingDialog(this);
        } else if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.show(tip);
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
