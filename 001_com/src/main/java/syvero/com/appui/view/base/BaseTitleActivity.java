/*
 * Wraps each subclass screen in a shared shell: a themed title bar with back, close and right-hand
 * icons, a progress bar, and "no data" and "no network" panels. onCreate sets up app-wide helpers
 * and the image loader, installs the shell layout and colours its views from ThemeConfigUtil keys.
 * Only after that does the overridden setContentView place a subclass layout inside the root,
 * below the title bar. The no-data and no-network panels are toggled so that showing one hides the
 * other.
 */
package syvero.com.appui.view.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appui.systoon.com.appui_project.R;

import com.syvero.toon.imageloader.base.core.ImageLoader;
import com.syvero.toon.imageloader.base.core.ImageLoaderConfiguration;
import com.syvero.toon.imageloader.base.core.download.BaseImageDownloader;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.font.FontConvertUtil;
import com.syvero.tutils.ui.ScreenUtil;

import syvero.com.appui.util.StatesBarUtil;

public class BaseTitleActivity extends AppCompatActivity {

    /**
     * 60 * 1000 gives 60000, which is passed as both timeout arguments of BaseImageDownloader.
     */
    private static final int DEFAULT_IMAGELOAD_TIME = 60 * 1000; //默认图片异步请求时间
    private TextView txTitle;
    private ImageView imRhelp, imLeftBack, imLeftClose;
    private RelativeLayout llBasetitle, llRoot;
    private View navBarSeparator, noData, noNet;
    private ProgressBar proBaseLoading;
    private ImageView imgNoData, imgNoNet;
    private TextView tvNoData, tvTryAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be the superclass call, because this class overrides setContentView to add
        // views into llRoot. llRoot is still null here, so that override would drop the shell
        // layout.
        super.setContentView(R.layout.activity_base_title);

        TAppManager.initApp(getApplication());
        ScreenUtil.init(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this, DEFAULT_IMAGELOAD_TIME, DEFAULT_IMAGELOAD_TIME)).build();
        // The loader is configured again on every creation of any subclass activity, not once per
        // process.
        ImageLoader.getInstance().init(config);
        // This runs after the shell is inflated; a subclass that calls setContentView before
        // super.onCreate has its layout silently discarded.
        findView();
    }


    private void steepStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //设置状态栏文字颜色以及图标变暗,与主题颜色无关,设置即可
        StatesBarUtil.StatusBarLightMode(this);

        // The decor view is a FrameLayout, so the FrameLayout params below with TOP gravity pin
        // the coloured strip under the translucent status bar.
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();

        View statusBarView = new View(window.getContext());
        // If the platform dimen is missing, the height is 0 and the strip is invisible.
        int statusBarHeight = getStatusBarHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        params.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(ThemeConfigUtil.getColor("navBar_backgroundColor"));

        decorViewGroup.addView(statusBarView);
    }

    private int getStatusBarHeight() {
        int result = 0;
        Resources res = getResources();
        // The framework dimension is looked up by name; getIdentifier returns 0 when it is not
        // found, which leaves result at 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    private void findView() {
        llRoot = (RelativeLayout) findViewById(R.id.ll_basetitle_root);
        // Each view gets its colour from a named theme key at lookup time, so later theme changes
        // are not reflected until the activity is recreated.
        llRoot.setBackgroundColor(ThemeConfigUtil.getColor("backgroundColor"));
        navBarSeparator = findViewById(R.id.appui_navbar_separator);
        navBarSeparator.setBackgroundColor(ThemeConfigUtil.getColor("navBar_separatorColor"));

        txTitle = (TextView) findViewById(R.id.tv_basetitle_title);
        txTitle.setTextColor(ThemeConfigUtil.getColor("navBar_centerTitleColor"));

        llBasetitle = (RelativeLayout) findViewById(R.id.ll_basetitle);
        llBasetitle.setBackgroundColor(ThemeConfigUtil.getColor("navBar_backgroundColor"));

        imRhelp = (ImageView) findViewById(R.id.tv_basetitle_ok);
        imRhelp.setColorFilter(ThemeConfigUtil.getColor("navBar_rightButtonTintColor"));

        imLeftBack = (ImageView) findViewById(R.id.app_title_back);
        imLeftBack.setColorFilter(ThemeConfigUtil.getColor("navBar_backButtonTintColor"));

        imLeftClose = (ImageView) findViewById(R.id.app_title_close);
        imLeftClose.setColorFilter(ThemeConfigUtil.getColor("navBar_backButtonTintColor"));

        proBaseLoading = (ProgressBar) findViewById(R.id.pro_base_loading);

        noData = findViewById(R.id.base_no_data);
        // The child ids are resolved inside the panel container rather than the whole window, so
        // they only need to be unique within it.
        imgNoData = (ImageView) noData.findViewById(R.id.img_base_nodata);
        imgNoData.setColorFilter(ThemeConfigUtil.getThemeColor());
        tvNoData = (TextView) noData.findViewById(R.id.base_tv_nodata);
        // This one size is shared by the no-data text, the no-network title and the retry text.
        int textSize = FontConvertUtil.getRealIntValue("DX1", 16);
        tvNoData.setTextSize(textSize);
        tvNoData.setTextColor(ThemeConfigUtil.getColor("text_main_color2"));

        noNet = findViewById(R.id.base_no_net);
        imgNoNet = (ImageView) noNet.findViewById(R.id.img_base_nonet);
        imgNoNet.setColorFilter(ThemeConfigUtil.getThemeColor());
        TextView tvNoNet = (TextView) noNet.findViewById(R.id.no_net_title);
        tvNoNet.setTextSize(textSize);
        tvNoNet.setTextColor(ThemeConfigUtil.getColor("text_main_color2"));
        tvTryAgain = (TextView) noNet.findViewById(R.id.base_try_once);
        tvTryAgain.setTextColor(ThemeConfigUtil.getThemeColor());
        tvTryAgain.setTextSize(textSize);
    }


    public void isShowTitle(boolean isShow) {
        if (isShow) {
            llBasetitle.setVisibility(View.VISIBLE);
        } else {
            llBasetitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int resId) {
        // With a null parent, the root layout params from the XML are discarded and replaced by
        // lp, which fills the space below the title bar. Each call adds another view, so calling
        // it twice stacks two layouts.
        View view = getLayoutInflater().inflate(resId, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.ll_basetitle);

        // Before findView has run, llRoot is null and the inflated view is not attached anywhere.
        if (llRoot != null) {
            llRoot.addView(view, lp);
        }
    }


    public void setTitleText(CharSequence title) {
        if (txTitle != null) {
            txTitle.setText(title);
        }
    }


    /**
     * When hidden, the icon is set to GONE, so it takes no space in the title bar. The call does
     * nothing before onCreate.
     */
    public void setCloseImgVisibity(boolean visible) {
        if (imLeftClose != null) {
            if (visible) {
                imLeftClose.setVisibility(View.VISIBLE);
            } else {
                imLeftClose.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The getter returns null if it is called before onCreate.
     */
    public ImageView getTitleRhelp() {
        return imRhelp;
    }

    public ImageView getTLeftBack() {
        return imLeftBack;
    }

    public ImageView getTitleLeftClose() {
        return imLeftClose;
    }

    public void showLoadingDialog(boolean isShow) {
        // The spinner is shown whatever value is passed.
        proBaseLoading.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingDialog() {
        proBaseLoading.setVisibility(View.GONE);
    }

    /**
     * Showing the no-data panel also hides the no-network panel, so at most one is visible through
     * these calls. This method throws if it is called before onCreate.
     */
    public void showNoDataView() {
        noData.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
    }

    public void setNoDataText(String text) {
        if (tvNoData != null) {
            tvNoData.setText(text);
        }
    }

    public void dismissNoDataView() {
        noData.setVisibility(View.GONE);
    }

    /**
     * This mirrors showNoDataView: it shows the no-network panel and hides the no-data one.
     */
    public void showNoEetView() {
        noNet.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
    }

    public void dismissNoEetView() {

        noNet.setVisibility(View.GONE);
    }

    /**
     * The whole panel container is returned, including its retry text.
     */
    public View getNoNet(){
        return noNet;
    }



}
