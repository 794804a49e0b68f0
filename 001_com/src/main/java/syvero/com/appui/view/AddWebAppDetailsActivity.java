/*
 * Shows the details of one web app received through the launch intent and lets the user add it.
 * needParams builds that intent. onCreate sets the title, finds and sizes the views, then calls
 * initDataFromFront, which reads the extras and hands the WebAppInfo to AddWebAppDetailsPresenter
 * through getIntentData. showAddData fills in the icon, name and description, and adds a row for
 * each level string. Tapping the add button passes the app info, the addition text and addcallback
 * to the presenter's onAuthClick. The callback then reports success or failure back to this
 * screen.
 */
package syvero.com.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appui.systoon.com.appui_project.R;

import com.syvero.toon.imageloader.base.core.DisplayImageOptions;
import com.syvero.toon.imageloader.base.core.ImageLoader;
import com.syvero.toon.imageloader.base.core.display.RoundedBitmapDisplayer;
import com.syvero.toongine.utils.ToastUtils;
import com.syvero.tutils.ThemeConfigUtil;
import com.syvero.tutils.font.FontConvertUtil;
import com.syvero.tutils.ui.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;

import syvero.com.appui.contract.AddWebAppDetailsContract;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.model.bean.WebAppInfoWithStampEditCallback;
import syvero.com.appui.presenter.AddWebAppDetailsPresenter;
import syvero.com.appui.util.AppManager;
import syvero.com.appui.util.event.GlobalEventBus;
import syvero.com.appui.util.event.bean.GlobalBean;
import syvero.com.appui.util.event.bean.Value;
import syvero.com.appui.view.base.BaseTitleActivity;

/**
 * 公众号 - 详情界面
 */

public class AddWebAppDetailsActivity extends BaseTitleActivity implements AddWebAppDetailsContract.View, View.OnClickListener {

    /**
     * Extra keys shared by needParams, which writes them, and initDataFromFront, which reads them
     * back.
     */
    private static final String WEB_DERAILS_PARAM = "WEB_DERAILS_PARAM";
    private static final String WEB_ADDITION_PARAM = "WEB_ADDITION_PARAM";
    private TextView appAbstract;
    private ImageView appIcon;
    private TextView appName;
    private Button authButton;
    private TextView detailTip;//应用来自
    private RelativeLayout detailTitle;// 详情头部
    private RelativeLayout llDetailsRoot;// 添加详情
    /**
     * Base sizes in dp or sp. Each one goes through FontConvertUtil scaling before it is applied.
     */
    private final float DEFAULT_IV_AVATAR_WIDTH = 50;//详情中头像默认宽高
    private final int DEFAULT_APPNAME_SIZE = 18;
    private final int DEFAULT_DETAILTIP_SIZE = 15;
    private AddWebAppDetailsContract.Presenter mPresenter;
    private String additionInfo;
    private WebAppInfo webAppInfo;

    /**
     * Shows icons with a corner radius of 2 and caches them in memory. The default app image is
     * used while loading, for an empty URI and on failure.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(2))  //圆角弧度显示
            .showImageOnLoading(R.drawable.appui_default_app_image) //设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.appui_default_app_image)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.appui_default_app_image)  //设置图片加载/解码过程中错误时候显示的图片
            .build();

    /**
     * Builds the intent that starts this screen. The addition string goes in as an extra and is
     * read back as a Serializable.
     */
    public static Intent needParams(Activity activity, WebAppInfo webAppInfo, String addition) {
        Intent intent = new Intent(activity, AddWebAppDetailsActivity.class);
        intent.putExtra(WEB_DERAILS_PARAM, webAppInfo);
        intent.putExtra(WEB_ADDITION_PARAM, addition);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addapp_details);
        //获取activity管理器实例，并添加该Activity
        AppManager.getAppManager().addActivity(this);

        //初始化标题栏
        initTitle();

        //初始化控件
        initView();
        initDataFromFront();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        setTitleText(getString(R.string.appui_title_addapp));
        super.getTLeftBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * find 控件
     */
    private void initView() {

        View separator = findViewById(R.id.addapp_separator);
        separator.setBackgroundColor(ThemeConfigUtil.getColor("separator_color"));

        //详情界面
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appName = (TextView) findViewById(R.id.app_name);
        appName.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
        appAbstract = (TextView) findViewById(R.id.app_abstract);
        authButton = (Button) findViewById(R.id.app_btn_agreen);
        authButton.setBackgroundColor(ThemeConfigUtil.getThemeColor());
        RelativeLayout.LayoutParams authButtonParams = (RelativeLayout.LayoutParams) authButton.getLayoutParams();
        // The button is sized from 56 by 28 dp: each value is converted to px, scaled and rounded
        // to whole pixels.
        authButtonParams.width  = Math.round(FontConvertUtil.getRealFloatValue("DX1", ScreenUtil.dp2px(56)));
        authButtonParams.height = Math.round(FontConvertUtil.getRealFloatValue("DX1", ScreenUtil.dp2px(28)));
        authButton.setTextSize(FontConvertUtil.getRealIntValue("DX1", 14));
        authButton.setLayoutParams(authButtonParams);
        llDetailsRoot = (RelativeLayout) findViewById(R.id.ll_details_root);
        detailTitle = (RelativeLayout) findViewById(R.id.detail_title);
        detailTip = (TextView) findViewById(R.id.detail_text);
        int detailTipSize = FontConvertUtil.getRealIntValue("DX1",DEFAULT_DETAILTIP_SIZE);
        detailTip.setTextSize(detailTipSize);
        detailTip.setTextColor(ThemeConfigUtil.getColor("text_main_color"));
        authButton.setOnClickListener(this);
    }

    public void initDataFromFront() {
        Intent intent = getIntent();
        // With no extras the no-data view is shown, and no presenter is created.
        if (intent.getExtras() != null) {
            webAppInfo = (WebAppInfo) intent.getSerializableExtra(WEB_DERAILS_PARAM);
            Serializable addition = intent.getSerializableExtra(WEB_ADDITION_PARAM);
            if (addition != null) {
                // additionInfo stays null when the extra is absent; otherwise it is the
                // String.valueOf of the stored value.
                additionInfo = String.valueOf(addition);
            }
            mPresenter = new AddWebAppDetailsPresenter(this);
            mPresenter.getIntentData(webAppInfo);
        } else {
            showNoDataView();
        }
    }

    /**
     * Left empty because initDataFromFront creates the presenter directly.
     */
    @Override
    public void setPresenter(AddWebAppDetailsContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setViewVisibility(int vis) {

    }

    @Override
    public void showAddData(WebAppInfo info, ArrayList<String> levelList) {

        if (info == null) {
            showNoDataView();

        } else {
            dismissNoDataView();

            // 头像大小适配
            RelativeLayout.LayoutParams ivAvatarParams = (RelativeLayout.LayoutParams)appIcon.getLayoutParams();
            ivAvatarParams.width  = Math.round(FontConvertUtil.getRealFloatValue("DX1", ScreenUtil.dp2px(DEFAULT_IV_AVATAR_WIDTH)));
            ivAvatarParams.height = ivAvatarParams.width;
            appIcon.setLayoutParams(ivAvatarParams);
            ImageLoader.getInstance().displayImage(info.getIcon(), appIcon, options);

            // The name uses base size 18 and the abstract uses base size 15, both scaled the same
            // way as the detail tip.
            int appNameSize = FontConvertUtil.getRealIntValue("DX1",DEFAULT_APPNAME_SIZE);
            appName.setTextSize(appNameSize); // 适配字体
            appName.setText(info.getName());

            int appAbsSize = FontConvertUtil.getRealIntValue("DX1",DEFAULT_DETAILTIP_SIZE);
            appAbstract.setTextSize(appAbsSize); // 适配字体
            appAbstract.setText(info.getDesc());
        }

        // Rows are appended to llDetailsRoot, not replaced, so each call adds one row per level
        // entry. This also happens when info is null.
        for (int i = 0; i < levelList.size(); i++) {
            View levelView = LayoutInflater.from(this).inflate(R.layout.item_apppdetails_level, null);
            TextView appLevel = (TextView) levelView.findViewById(R.id.app_open_info);
            appLevel.setText(levelList.get(i));
            llDetailsRoot.addView(levelView);
        }


    }


    /**
     * On success it shows the in-layout prompt and sets the result to code 11111 with the app id.
     * It then posts a GlobalBean of type 1000 that carries the WebAppInfo, and finishes after a
     * delay. On failure it shows a toast and enables authButton again so the user can tap it once
     * more.
     */
    WebAppInfoWithStampEditCallback addcallback = new WebAppInfoWithStampEditCallback() {
        @Override
        public void success() {
            showToast();

            Intent intent = new Intent();
            intent.putExtra("PLUGINAPP_RETURENID_FLAG", webAppInfo.getAppId());
            setResult(11111, intent);
            GlobalEventBus.post(new GlobalBean(1000, new Value(0, "msg-success", webAppInfo)));
            // Waiting 1000 ms before finish keeps the prompt view on screen for that time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }

        @Override
        public void fail() {
            ToastUtils.makeText(AddWebAppDetailsActivity.this, getString(R.string.appui_add_app_fail),
                    0).show();
            authButton.setEnabled(true);
        }
    };


    /**
     * This reveals the prompt view from the layout rather than showing a system toast.
     */
    public void showToast() {
        findViewById(R.id.tv_toast_prompt).setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {

        // Only the add button's id triggers the presenter call.
        if (v.getId() == R.id.app_btn_agreen) {
            mPresenter.onAuthClick(this, webAppInfo, additionInfo, addcallback);
        }
    }

}
