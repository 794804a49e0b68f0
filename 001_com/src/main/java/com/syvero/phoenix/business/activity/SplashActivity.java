/*
 * Shows a splash screen and asks for storage and phone-state permission when write access is
 * missing. It then has a presenter load welcome-page data, which reaches startEnterMain with a
 * type and a file path. startEnterMain shows a still image, a GIF or the default view. After a
 * fixed delay, a timer returns to the UI thread and calls the presenter's event-center method. A
 * welcomeType read from a JSON config chooses which background and logo views appear. destroyView
 * cancels any pending timer.
 */
package com.syvero.phoenix.business.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prinoren.core.LegoConfigService;
import com.syvero.phoenix.basic.constants.Constants;
import com.syvero.phoenix.basic.frame.LauncherBasicActivity;
import com.syvero.phoenix.business.contract.SplashContract;
import com.syvero.phoenix.business.presenter.SplashPresenter;
import com.syvero.tlog.TLog;
import com.syvero.toon.imageloader.ToonDisplayImageConfig;
import com.syvero.tsplash.R;
import com.syvero.tutils.ui.ToastUtil;
import com.toon.gif.GifImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends LauncherBasicActivity implements SplashContract.View {
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * All three permissions are requested together when write access is missing. The result
     * handler checks only the first two entries.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private ImageView picView;
    private ToonDisplayImageConfig avatarOption;
    private GifImageView gifImageView;
    private RelativeLayout nopicView;
    private SplashContract.Presenter mPresenter;
    private int welcomeType;
    private Timer mTimer;

    /**
     * Delays in milliseconds before leaving the splash: 1 s for a still image or the default view,
     * and 2.5 s for a GIF.
     */
    private int mPNGDisplayTime = 1000;
    private int mGIFDisplayTime = 2500;
    /**
     * Any value other than 0 makes startShow skip loading the welcome data.
     */
    private int accessType = 0;

    @Override
    protected void initStart() {
        super.initStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        avatarOption = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .setFormat(".webp")
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // getInt returns 0 when the key is absent, so a launch without this extra keeps type
            // 0.
            accessType = intent.getExtras().getInt("accessType");
        }
        //0无背景图  1 全屏有底部白色logo  2 全屏居中logo
        welcomeType = LegoConfigService.getJsonLoader(Constants.LEGO_BASE_PATH + "/splash.json").getInt("welcomeType", 0);
    }

    @Override
    protected void permissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        super.permissionsResult(permissions, grantResults);
        TLog.logD(TAG, "onRequestPermissionsResult permissions:" + permissions.toString() + "grantResults:" + grantResults.toString());
        // An empty result array, as when the request is interrupted, leaves the screen as it is.
        if (grantResults.length > 0) {
            // Results follow the request order, so [0] is read storage and [1] is write storage.
            // Denial of either shows a prompt and closes the splash.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.showTextViewPrompt(getString(R.string.splash_phone_storage_permission));
                finish();
            } else {
                startShow();
            }
        }
    }

    @Override
    protected View initLayout() {
        return View.inflate(this, R.layout.tsplash_activity_splash, null);
    }

    @Override
    protected void initView() {
        super.initView();
        nopicView = (RelativeLayout) findViewById(R.id.ll_welcome_page_df);
        picView = (ImageView) findViewById(R.id.ll_welcome_page_ad);
        gifImageView = (GifImageView) findViewById(R.id.ll_welcome_page_gif);
        View vBg = findViewById(R.id.iv_welcome_page_bg);
        View vLogo = findViewById(R.id.iv_welcome_page_logo);
        // Type 1 hides the logo view and type 2 shows both views. Any other value, including the
        // default 0, hides the background and keeps only the logo.
        if (welcomeType == 1){
            vBg.setVisibility(View.VISIBLE);
            vLogo.setVisibility(View.GONE);
        }else if (welcomeType == 2){
            vBg.setVisibility(View.VISIBLE);
            vLogo.setVisibility(View.VISIBLE);
        }else {
            vBg.setVisibility(View.GONE);
            vLogo.setVisibility(View.VISIBLE);
        }


        try {
            // 检查该权限是否已经获取
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                verifyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_STORAGE);
            } else {
                startShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void destroyView() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        dismissLoading();
    }

    @Override
    public void startEnterMain(String type, String backgroundPath, final String picPath) {
        final Timer timer = new Timer();
        // The timer is stored so destroyView can cancel a pending transition when the activity is
        // torn down.
        mTimer = timer;
        if (TextUtils.equals(type, Constants.WELCOME_PAGE_PNG)) {
            // The picture is decoded at full size on the calling thread. A missing or unreadable
            // file gives null, and the view then shows nothing.
            Bitmap bitmapPic = BitmapFactory.decodeFile(picPath);
            picView.setImageBitmap(bitmapPic);
            picView.setVisibility(View.VISIBLE);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the timer's background thread, so the transition is
                    // posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enterMainWithCheckInit();
                        }
                    });
                }
            }, mPNGDisplayTime);
        } else if (TextUtils.equals(type, Constants.WELCOME_PAGE_GIF)) {
            try {
                // A false return and an exception both fall back to the default view, but the GIF
                // delay still applies.
                boolean status = gifImageView.setGifFromPath(picPath);
                if (status) {
                    gifImageView.setVisibility(View.VISIBLE);
                } else {
                    nopicView.setVisibility(View.VISIBLE);
                }
            }catch (Exception e) {
                nopicView.setVisibility(View.VISIBLE);
            }

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enterMainWithCheckInit();
                        }
                    });
                }
            }, mGIFDisplayTime);
        } else {
            // Any type other than the image and GIF constants, including the no-page value, shows
            // the default view for the still-image delay.
            nopicView.setVisibility(View.VISIBLE);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enterMainWithCheckInit();
                        }
                    });
                }
            }, mPNGDisplayTime);
        }
    }

    private void startShow() {
        // Each call creates a new presenter, but only accessType 0 triggers loadData.
        mPresenter = new SplashPresenter(this);
        if (accessType == 0) {
            mPresenter.loadData();
        }
    }

    private void enterMainWithCheckInit() {
       // Runs on the UI thread once the display delay ends, and the presenter decides what happens
       // next.
       mPresenter.taipEventCenterCall();
    }

    @Override
    public void hideView() {
        // Hides the image, GIF and default views together, leaving only the background and logo
        // set in initView.
        nopicView.setVisibility(View.GONE);
        picView.setVisibility(View.GONE);
        gifImageView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results on to the presenter unchanged.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

}
