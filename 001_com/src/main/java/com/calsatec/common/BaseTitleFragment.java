/*
 * Base fragment that places a subclass's content view under a navigation bar and divider taken
 * from a shared title layout. onCreateView inflates that layout, through the immersed status-bar
 * helper when the host window has a translucent status bar and the subclass allows it. It calls
 * initDataFromFront before the bar is built, lets the subclass fill a NavigationBuilder, then adds
 * the content view with weight 1 so it fills the rest of the container. It also owns one lazily
 * created loading dialog, reused across show calls and dropped in onDestroyView, and offers hooks
 * such as tab clicks, back presses and show/hide for subclasses to override.
 */
package com.calsatec.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.syvero.tdatacollection.SensorsDataUtils;
import com.syvero.toon.view.navigationBar.NavigationBar;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.syvero.tutils.TImmersedStatusBarUtil;
import com.syvero.tutils.ThemeConfigUtil;
import com.solbeto.router.AndroidRouter;
import com.calsatec.common.view.PermissionFragment;
import com.calsatec.customView.BaseLoadingDialog;

import java.util.Map;

/**
 * 带有标题栏的Fragment
 */
public abstract class BaseTitleFragment extends PermissionFragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * Cancel flag for the loading dialog; each show sets it, and dismissLoadingDialog resets it to
     * true.
     */
    private boolean mCancelAble = true;//dialog是否可取消
    protected View mDivideLine;
    protected View mContentView;
    public View mNoDataView;
    /**
     * The overlay and placeholder are found only on the immersed path of onCreateView; otherwise
     * they stay null and the four setters below do nothing.
     */
    private View mTopOverlay;
    private View mTopPlaceholder;
    private Bundle mSavedInstanceState;
    private BaseLoadingDialog mIssLoadingDialog;
    protected NavigationBar mNavigationBar;

    /**
     * Hook called in onCreateView after the empty view is found and before the navigation bar is
     * built, so a subclass can load data its bar needs.
     */
    public void initDataFromFront(){

    }

    /**
     * 两个Fragment之间的交互
     * 例如：toon实现dataFragment,增改fragment中数据更新之后，调用此方法，使得viewFragment
     * 刷新状态
     *
     * @param tag,用于action区分，不同情景需要做的操作
     * @param msg，传递过来的值
     */
    public void onFragmentResult(String tag, Object msg) {

    }

    public final void setTopPlaceholderColor(@ColorInt int color) {
        if (mTopPlaceholder != null) {
            mTopPlaceholder.setBackgroundColor(color);
        }
    }

    public final void setTopOverlayColor(@ColorInt int color) {
        if (mTopOverlay != null) {
            mTopOverlay.setBackgroundColor(color);
        }
    }

    public final void setTopPlaceholderVisibility(int visibility) {
        if (mTopPlaceholder != null) {
            mTopPlaceholder.setVisibility(visibility);
        }
    }

    public final void setTopOverlayVisibility(int visibility) {
        if (mTopOverlay != null) {
            mTopOverlay.setVisibility(visibility);
        }
    }

    /**
     * Records a screen view under the fragment's full class name each time this runs.
     */
    public void onShow() {
        SensorsDataUtils.trackViewScreen(getClass().getName());
    }

    public void onHide() {

    }

    public void onUserLeaveHint() {

    }

    public void onTabClick() {

    }

    public void onTabClickAgain() {

    }

    protected void onNewIntent(final Intent intent) {
    }

    /**
     * 在onCreateNavigationBarByBuilder中进行title的创建初始化，如果需要改变，则调用此函数
     */
    protected void updateNavigationBar(NavigationBuilder builder) {
        // Re-initializes the existing bar; after onDestroyView the bar is null and the call does
        // nothing.
        if (builder != null && mNavigationBar != null) {
            mNavigationBar.init(builder);
        }
    }

    /**
     * 返回navigationBar，子类对navigationBar进行操作
     */
    private void onCreateNavigationBar(NavigationBar navigationBar) {
        NavigationBuilder builder = new NavigationBuilder();
        // The builder returned by the subclass, not the one passed in, is applied, so a subclass
        // may return a new builder.
        builder = onCreateNavigationBarByBuilder(builder);
        navigationBar.init(builder);
    }

    /**
     * Subclasses configure the title bar here; it runs once per onCreateView.
     */
    protected abstract NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder builder);

    /**
     * 构造fragment view
     *
     * @return the view
     */
    public abstract View onCreateContentView();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView;

        // The immersed layout is used only when the host window sets FLAG_TRANSLUCENT_STATUS on
        // API 21 or later and userBaseStatusBar returns true; it starts with the overlay hidden
        // and the placeholder shown.
        if (isHostImmersedStatusBarEnable() && userBaseStatusBar()) {
            parentView = TImmersedStatusBarUtil.onCreateView(
                    inflater,
                    container,
                    com.tmailview.R.layout.tmail_base_title_layout);
            mTopOverlay = parentView.findViewById(com.syvero.tutils.R.id.top_overlay);
            mTopPlaceholder = parentView.findViewById(com.syvero.tutils.R.id.top_placeholder);
            mTopOverlay.setVisibility(View.GONE);
            mTopPlaceholder.setVisibility(View.VISIBLE);
        } else {
            parentView = inflater.inflate(com.tmailview.R.layout.tmail_base_title_layout, container, false);
        }
        mSavedInstanceState = savedInstanceState;
        mDivideLine = parentView.findViewById(com.tmailview.R.id.main_layout_divider);

        int color = ThemeConfigUtil.getColor("separator_color");
        // The divider is tinted from the theme key separator_color each time the view is created.
        mDivideLine.setBackgroundColor(color);
        mNoDataView = parentView.findViewById(com.tmailview.R.id.rl_base_empty);
        //在title初始化之前获得
        initDataFromFront();
        mNavigationBar = (NavigationBar) parentView.findViewById(com.tmailview.R.id.tmail_title_bar);
        onCreateNavigationBar(mNavigationBar);

        // The subclass builds its content only after the bar exists, so it may read
        // mNavigationBar; a null result leaves the container empty.
        mContentView = onCreateContentView();
        if (mContentView != null) {
            // Height 0 with weight 1 makes the content take all space left over in the container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1.0f;
            // A content view still attached elsewhere, such as one kept across view re-creation,
            // is freed by clearing every child of its old parent, since a view can have only one
            // parent.
            if (mContentView.getParent() != null) {
                ((ViewGroup) mContentView.getParent()).removeAllViews();
            }
            LinearLayout llContainer = (LinearLayout) parentView.findViewById(com.tmailview.R.id.main_layout_container);
            llContainer.setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor"));
            llContainer.addView(mContentView, params);
        }
        return parentView;
    }

    /**
     * 子类重写改方法，返回false，可实现不适用baseStatusBar
     */
    public boolean userBaseStatusBar(){
        return true;
    }

    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the window background to the theme's backgroundColor once attached, checking for a
        // missing activity, window or decor view.
        if(getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null) {
            getActivity().getWindow().getDecorView().setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor"));
        }
    }

    /**
     * 设置标题栏及分割线的可见性
     *
     * @param visible 可见的宏定义：View.VISIBLE、View.INVISIBLE
     */
    public void setHeaderVisibility(int visible) {
        if (mNavigationBar != null) {
            mNavigationBar.setVisibility(visible);
        }
        if (mDivideLine != null) {
            mDivideLine.setVisibility(visible);
        }
    }


    @Override
    public void onResume() {
        // Cancels notifications through a router call before the normal resume, on every resume.
        AndroidRouter.open("tmail", "message", "/cancelNotification").call();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Drops the view and dialog references so they are not held past the view's life;
        // dismissing first closes a dialog still on screen.
        mContentView = null;
        mNavigationBar = null;
        dismissLoadingDialog();
        mIssLoadingDialog = null;
        super.onDestroyView();
    }

    /**
     * Modes returned by statusBarColorMode and switched on in onConfigStatusBarColor; WITH_SYSTEM
     * is the default and leaves the status bar untouched.
     */
    public static final int STATUS_BAR_COLOR_MODE_WITH_THEME = 0x01;
    public static final int STATUS_BAR_COLOR_MODE_WITH_SYSTEM = 0x02;
    public static final int STATUS_BAR_COLOR_MODE_LIGHT = 0x03;
    public static final int STATUS_BAR_COLOR_MODE_DARK = 0x04;

    private boolean isHostImmersedStatusBarEnable() {
        Activity activity = getActivity();
        // Bitwise test of the window flags; e.g. a window with FLAG_TRANSLUCENT_STATUS set on API
        // 19 still gives false because of the version check.
        return activity != null && Build.VERSION.SDK_INT >= 21
                && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }

    private boolean isSupportConfigStatusBarColorMode() {
        // True only when a subclass picks a mode other than WITH_SYSTEM, the host is immersed and
        // the helper supports a light status bar.
        return statusBarColorMode() != STATUS_BAR_COLOR_MODE_WITH_SYSTEM
                && isHostImmersedStatusBarEnable()
                && TImmersedStatusBarUtil.isSupportLightStatusBar();
    }

    public int statusBarColorMode() {
        return STATUS_BAR_COLOR_MODE_WITH_SYSTEM;
    }

    protected void onConfigStatusBarColor(@NonNull Activity activity) {
        switch (statusBarColorMode()) {
            case STATUS_BAR_COLOR_MODE_WITH_THEME:
                TImmersedStatusBarUtil.setStatusBarColorWithTheme(activity);
                break;
            case STATUS_BAR_COLOR_MODE_LIGHT:
                TImmersedStatusBarUtil.setLightStatusBar(activity);
                break;
            case STATUS_BAR_COLOR_MODE_DARK:
                TImmersedStatusBarUtil.setDarkStatusBar(activity);
                break;
            case STATUS_BAR_COLOR_MODE_WITH_SYSTEM:
            default:
                break;
        }
    }

    public boolean isShowLoading() {
        return mIssLoadingDialog != null && mIssLoadingDialog.isShowing();
    }

    /**
     * 返回事件处理，默认不处理
     *
     * @return 是否已处理
     */
    public boolean onBackPress() {

        // Returning true reports the back press as handled; the default leaves it to the host.
        return false;
    }

    public void showLoadingDialog(boolean cancelAble) {
        showLoadingDialog(cancelAble, null);
    }

    public void showLoadingDialog(boolean cancelAble, String dialogTip) {
        showLoadingDialog(cancelAble, dialogTip, null);
    }

    public void showLoadingDialog(boolean cancelAble, String dialogTip, Map<String, Object> config) {
        mCancelAble = cancelAble;

        // The first call creates the dialog and sets FLAG_ALT_FOCUSABLE_IM when config holds any
        // non-null value under that key; later calls reuse the dialog, so config no longer
        // applies, and a dialog already showing is dismissed before it is shown again with the new
        // cancel flag and tip.
        if (mIssLoadingDialog == null) {
            mIssLoadingDialog = new BaseLoadingDialog(getActivity());
            if (config != null && mIssLoadingDialog.getWindow() != null) {
                Object need = config.get("FLAG_ALT_FOCUSABLE_IM");
                if (need != null) {
                    mIssLoadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            }
        } else if (mIssLoadingDialog.isShowing()) {
            mIssLoadingDialog.dismiss();
        }

        mIssLoadingDialog.setCancelable(mCancelAble);
        mIssLoadingDialog.show(dialogTip);
    }

    public void dismissLoadingDialog() {
        // Resets the cancel flag even when no dialog is showing.
        mCancelAble = true;
        if (mIssLoadingDialog != null && mIssLoadingDialog.isShowing()) {
            mIssLoadingDialog.dismiss();
        }
    }

    //默认无数据页面
    public void showNoDataView(int imgResId, String title, int visibleTitle, int visibleDes) {

    }

    /**
     * showNoDataView is empty by default, so a subclass draws its own empty page, while this only
     * hides the layout's empty view.
     */
    public void dismissNoDataView() {
        if(mNoDataView != null){
            mNoDataView.setVisibility(View.GONE);
        }
    }
}
