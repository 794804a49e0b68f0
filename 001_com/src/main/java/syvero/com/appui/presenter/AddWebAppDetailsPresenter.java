/*
 * Presenter for the add-app details page. It hands the view the app together with a copy of its
 * authorization levels, and on consent merges the app into the stored my-apps list. The
 * constructor registers itself with the view, so creating the presenter is enough to wire both
 * sides together.
 */
package syvero.com.appui.presenter;

import android.app.Activity;

import java.util.ArrayList;

import syvero.com.appui.contract.AddWebAppDetailsContract;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.model.bean.WebAppInfoWithStamp;
import syvero.com.appui.model.bean.WebAppInfoWithStampEditCallback;
import syvero.com.appui.util.event.SharedPreferenceUtil;

/**
 * 添加应用详情：展示应用与授权说明，用户同意后把应用加入本地“我的应用”。
 */
public class AddWebAppDetailsPresenter implements AddWebAppDetailsContract.Presenter {

    private final AddWebAppDetailsContract.View mView;

    public AddWebAppDetailsPresenter(AddWebAppDetailsContract.View view) {
        mView = view;
        view.setPresenter(this);
    }

    @Override
    public void getIntentData(WebAppInfo info) {
        // A fresh list, so the view never receives null and cannot alter the app's own levels
        // list.
        ArrayList<String> levels = new ArrayList<>();
        if (info != null && info.getLevels() != null) {
            levels.addAll(info.getLevels());
        }
        mView.showAddData(info, levels);
    }

    /**
     * 合并保存（不覆盖已有应用），时间戳为秒；结果经 callback 返回。
     */
    @Override
    public void onAuthClick(Activity activity, WebAppInfo info, String additionInfo, WebAppInfoWithStampEditCallback callback) {
        if (info == null) {
            if (callback != null) {
                callback.fail();
            }
            return;
        }
        // An app the user adds is always deletable, even if the library response said otherwise.
        info.setCanDelete(true);
        WebAppInfoWithStamp added = new WebAppInfoWithStamp();
        added.getWebAppInfo().add(info);
        // The stamp is in whole seconds, rounded down; for example, 5,999 ms gives 5.
        added.setStamp(System.currentTimeMillis() / 1000);
        // cover set to false merges the app instead of replacing the list; the callback fires
        // synchronously on this thread.
        SharedPreferenceUtil.putUserAppDataJson(activity, added, false, callback);
    }
}
