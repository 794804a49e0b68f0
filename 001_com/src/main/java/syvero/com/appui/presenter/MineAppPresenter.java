/*
 * Feeds the my-apps page two lists: preinstalled apps from the config singleton and user-added
 * apps parsed from SharedPreferences. loadPreApp shows the preinstalled list first and then the
 * stored list. mChange is raised when the library page is opened, so the page can reload when it
 * returns, and the page clears it through setChange. After onDestroyPresenter drops the view, the
 * loading and jump methods return without doing anything.
 */
package syvero.com.appui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import syvero.com.appui.contract.MineAppContract;
import syvero.com.appui.model.PreloadAppResource;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.util.AppHelper;
import syvero.com.appui.util.AppJsonUtils;
import syvero.com.appui.util.event.SharedPreferenceUtil;
import syvero.com.appui.view.AccountNumActivity;

/**
 * “我的应用”：预装应用来自 {@link PreloadAppResource}，用户添加的应用来自本地存储。
 */
public class MineAppPresenter implements MineAppContract.Presenter {

    private MineAppContract.View mView;
    private boolean mChange;

    public MineAppPresenter(MineAppContract.View view) {
        mView = view;
        view.setPresenter(this);
    }

    @Override
    public void openApp(Activity activity, WebAppInfo info, int position) {
        new AppHelper().openWebApp(activity, info);
    }

    @Override
    public void getAppLibraryListFromLocal() {
        // The context is checked as well, because reading SharedPreferences needs one; parsing
        // never yields null, so an empty or broken store shows an empty list.
        if (mView == null || mView.getContext() == null) {
            return;
        }
        String json = SharedPreferenceUtil.getUserAppDataJson(mView.getContext());
        List<WebAppInfo> apps = new AppJsonUtils().parseJsonToApplist(json).getWebAppInfo();
        // A copy, so the view can change its list without touching the parsed wrapper.
        mView.showAddData(new ArrayList<>(apps));
    }

    @Override
    public void loadPreApp() {
        if (mView == null) {
            return;
        }
        mView.showPreData(PreloadAppResource.getInstance().getPreInstallApps());
        getAppLibraryListFromLocal();
    }

    /**
     * 打开应用库列表；返回时 {@link #isChange()} 为 true，页面据此重新加载。
     */
    @Override
    public void jumpAccountAppLibrary() {
        Context context = mView == null ? null : mView.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AccountNumActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Raised as soon as the library page is launched, whether or not the user adds anything
        // there.
        mChange = true;
    }

    @Override
    public void onDestroyPresenter() {
        mView = null;
    }

    @Override
    public boolean isChange() {
        return mChange;
    }

    @Override
    public void setChange(boolean change) {
        mChange = change;
    }
}
