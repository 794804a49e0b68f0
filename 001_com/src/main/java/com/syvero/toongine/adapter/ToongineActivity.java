/*
 * Hosts one web app in a ToongineView and tracks open instances for router providers. start packs
 * the app info and a copy of the user info into the intent. onCreate unpacks them, wires title
 * events to the action bar, registers the instance, and loads a WEBVIEW manifest built from the
 * app URL. A static list of weak references in creation order, plus a pointer to the current one,
 * lets current() fall back to the newest page still alive when the current page is destroyed.
 */
package com.syvero.toongine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.syvero.toongine.adapter.bean.ManifestBo;
import com.syvero.toongine.adapter.view.ToongineView;
import com.syvero.toongine.adapter.view.lister.TitleChangeListener;
import com.syvero.toongine.common.OpenAppInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Toongine 容器页面：用 {@link ToongineView} 以 WEBVIEW 方式打开一个 Web 应用。
 * 打开方传入的用户信息（如 "cookies"）由 {@link #getUserInfo()} 提供给 ToongineView；
 * 最近一个仍存活的容器页面可由 {@link #current()} 取得（路由提供者用来回传数据、刷新）。
 */
public class ToongineActivity extends AppCompatActivity {

    private static final String EXTRA_APP_INFO = "toongine_app_info";
    private static final String EXTRA_USER_INFO = "toongine_user_info";
    /**
     * Shares the same WeakReference object as the newest entry in sOpened; it is replaced, never
     * cleared in place.
     */
    private static WeakReference<ToongineActivity> sCurrent = new WeakReference<>(null);
    /**
     * Touched only from lifecycle callbacks, which run on the main thread.
     */
    private static final ArrayList<WeakReference<ToongineActivity>> sOpened = new ArrayList<>();

    private ToongineView mToongineView;
    private final HashMap<String, Object> mUserInfo = new HashMap<>();

    public static void start(Context context, OpenAppInfo info, Map<String, Object> userInfo) {
        Intent intent = new Intent(context, ToongineActivity.class);
        intent.putExtra(EXTRA_APP_INFO, info);
        if (userInfo != null) {
            // Copied into a HashMap so the extra is Serializable; its values must be serializable
            // too for the intent to be delivered.
            intent.putExtra(EXTRA_USER_INFO, new HashMap<>(userInfo));
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 最近创建且未销毁的容器页面，没有时为 null。
     */
    public static ToongineActivity current() {
        return sCurrent.get();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user info is filled before the view is created and the manifest loaded; when there
        // is no extra, it stays an empty map.
        Serializable user = getIntent().getSerializableExtra(EXTRA_USER_INFO);
        if (user instanceof Map) {
            mUserInfo.putAll((Map<String, Object>) user);
        }
        mToongineView = new ToongineView(this);
        setContentView(mToongineView);
        mToongineView.setTitleChangeListener(new TitleChangeListener() {
            @Override
            public void isShowTitle(boolean isShow) {
                // Without an action bar, show and hide requests are ignored.
                if (getSupportActionBar() != null) {
                    if (isShow) {
                        getSupportActionBar().show();
                    } else {
                        getSupportActionBar().hide();
                    }
                }
            }

            @Override
            public void onTitleChange(String title) {
                // Empty titles are ignored, so the previous title stays.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        // The newest page becomes current even if older pages are still alive.
        sCurrent = new WeakReference<>(this);
        sOpened.add(sCurrent);

        OpenAppInfo info = (OpenAppInfo) getIntent().getSerializableExtra(EXTRA_APP_INFO);
        // Without app info the view is shown but nothing is loaded.
        if (info != null) {
            ManifestBo manifestBo = new ManifestBo();
            manifestBo.setSourceType("WEBVIEW");
            manifestBo.setAppInfo(info);
            // Entry and open URL are the same app URL.
            manifestBo.setEntryUrl(info.url);
            manifestBo.setOpenUrl(info.url);
            mToongineView.loadManifest(this, manifestBo);
        }
    }

    /**
     * 打开方传入的用户信息，"cookies" 为进入页面前要同步的 Cookie 列表。
     */
    public Map<String, Object> getUserInfo() {
        return mUserInfo;
    }

    public ToongineView getToongineView() {
        return mToongineView;
    }

    @Override
    public void onBackPressed() {
        // The view gets the first chance; when interceptBack returns true, the back press is
        // consumed.
        if (mToongineView == null || !mToongineView.interceptBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mToongineView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Walks backwards so removals don't shift indexes yet to be read, pruning this page and
        // any cleared references.
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            ToongineActivity opened = sOpened.get(i).get();
            if (opened == null || opened == this) {
                sOpened.remove(i);
            }
        }
        if (sCurrent.get() == this) {
            // Falls back to the newest page still open. Example: open A, B, C; destroying C makes
            // B current, while destroying B with C still open leaves C current.
            sCurrent = sOpened.isEmpty() ? new WeakReference<ToongineActivity>(null) : sOpened.get(sOpened.size() - 1);
        }
        // The web view is torn down before the activity finishes destroying.
        if (mToongineView != null) {
            mToongineView.destroy();
        }
        super.onDestroy();
    }
}
