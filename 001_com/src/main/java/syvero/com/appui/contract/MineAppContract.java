/*
 * MVP contract for the "my apps" screen: the presenter loads local and preloaded apps, opens an
 * app by list position, jumps to the account app library and holds a change flag, while the view
 * shows lists, a loading dialog and the no-data and NoEet states.
 */
package syvero.com.appui.contract;

import android.app.Activity;

import java.util.List;

import syvero.com.appui.model.bean.WebAppInfo;

/**
 * “我的应用”页面的 MVP 契约。
 */
public interface MineAppContract {

    interface View {
        void setListViewVisibility(int vis);

        void showPreData(List<WebAppInfo> data);

        void showAddData(List<WebAppInfo> data);

        void upDateList(WebAppInfo webAppInfo);

        void showLoadingDialog(boolean cancel);

        void showNoDataView();

        void setPresenter(Presenter presenter);

        void dismissLoadingDialog();

        void dismissNoDataView();

        void showNoEetView();

        void dismissNoEetView();

        void handleErrorToast();

        android.content.Context getContext();
    }

    interface Presenter {
        void openApp(Activity activity, WebAppInfo info, int position);

        void getAppLibraryListFromLocal();

        void loadPreApp();

        void jumpAccountAppLibrary();

        /**
         * Lets the view release presenter work when the screen is destroyed.
         */
        void onDestroyPresenter();

        boolean isChange();

        void setChange(boolean change);
    }
}
