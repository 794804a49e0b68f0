/*
 * MVP contract for the add-app details screen: the view supplies a context and visibility control
 * and shows an app with its level list, while the presenter takes the app from the launch data and
 * handles the authorize click with an edit callback.
 */
package syvero.com.appui.contract;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.model.bean.WebAppInfoWithStampEditCallback;

/**
 * 添加应用详情页面的 MVP 契约。
 */
public interface AddWebAppDetailsContract {

    interface View {
        void setPresenter(Presenter presenter);

        Context getContext();

        void setViewVisibility(int vis);

        void showAddData(WebAppInfo info, ArrayList<String> levelList);
    }

    interface Presenter {
        void getIntentData(WebAppInfo info);

        void onAuthClick(Activity activity, WebAppInfo info, String additionInfo, WebAppInfoWithStampEditCallback callback);
    }
}
