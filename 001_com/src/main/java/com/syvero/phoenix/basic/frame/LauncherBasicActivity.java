/*
 * Template activity that prepares the app context and screen utilities before any subclass hook
 * runs, then drives the hooks in a fixed order. Permission checks go through verifyPermissions,
 * and both of its paths end in permissionsResult. The loading dialog and its animated view are
 * created on the first showLoading and reused after that; showing and dismissing start and stop
 * the animation together with the dialog.
 */
package com.syvero.phoenix.basic.frame;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.syvero.phoenix.basic.view.dialog.MoveRoundView;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.ui.ScreenUtil;

/**
 * 启动模块（启动页、引导页）的 Activity 模板：onCreate 依次调用 initStart、setContentView(initLayout())、
 * initView、initBusiness、showView；onDestroy 调用 destroyView；权限申请的结果交给 permissionsResult。
 * 另带一个转圈（MoveRoundView）的加载框。
 */
public abstract class LauncherBasicActivity extends AppCompatActivity {

    /**
     * Request code that routes system permission results to permissionsResult; results with any
     * other code are not forwarded.
     */
    private static final int REQUEST_PERMISSIONS = 0x1001;

    /**
     * Null until the first showLoading; loadingView is created in the same step, so both fields
     * are either null or both set.
     */
    private Dialog loadingDialog;
    private MoveRoundView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动页是进程里的第一个界面：先保证应用上下文和屏幕尺寸可用
        TAppManager.initApp(getApplication());
        ScreenUtil.init(this);
        initStart();
        View layout = initLayout();
        // A null layout skips setContentView, and initView still runs afterwards.
        if (layout != null) {
            setContentView(layout);
        }
        initView();
        initBusiness();
        showView();
    }

    /**
     * 布局之前的准备（窗口标志、读取 Intent 和配置）
     */
    protected void initStart() {
    }

    /**
     * 返回界面的根 View，null 表示不设置布局
     */
    protected abstract View initLayout();

    /**
     * 查找并设置控件
     */
    protected void initView() {
    }

    /**
     * 准备数据
     */
    public void initBusiness() {
    }

    /**
     * 用数据显示界面
     */
    public void showView() {
    }

    /**
     * 界面销毁时释放资源
     */
    protected void destroyView() {
    }

    /**
     * 权限申请的结果，顺序与申请时的 permissions 相同
     */
    protected void permissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * checkPerm 未授予时申请 permissions，结果到 permissionsResult；已授予时直接以当前状态回调。
     */
    protected void verifyPermissions(String checkPerm, String[] permissions) {
        // Only checkPerm decides the path. If it is not granted, the whole permissions array is
        // requested; if it is granted, each entry is checked now, e.g. one of two entries denied
        // gives [GRANTED, DENIED] without any request.
        if (ActivityCompat.checkSelfPermission(this, checkPerm) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        } else {
            // results lines up index by index with permissions, in the same shape as the system
            // callback.
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = ActivityCompat.checkSelfPermission(this, permissions[i]);
            }
            permissionsResult(permissions, results);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            permissionsResult(permissions, grantResults);
        }
    }

    /**
     * 显示加载框（转圈动画）
     */
    public void showLoading(boolean cancelable) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingView = new MoveRoundView(this, null);
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(loadingView);
            Window window = loadingDialog.getWindow();
            if (window != null) {
                // Transparent window background so that only the spinning view is visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // Cancelable is applied on every call, even while the dialog is already showing.
        loadingDialog.setCancelable(cancelable);
        // A repeat call while the dialog is visible does not restart the animation.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingView.start();
        }
    }

    /**
     * 关闭加载框；没有显示时什么都不做
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The animation is stopped together with closing the dialog, and a later showLoading
            // starts it again.
            loadingView.stop();
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // destroyView runs before super.onDestroy.
        destroyView();
        super.onDestroy();
    }
}
