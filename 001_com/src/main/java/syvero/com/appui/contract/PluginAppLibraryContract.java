/*
 * MVP contract for the paged app-library screen: the presenter receives the launch data, loads a
 * page by URL, page number and size, loads more or refreshes, and handles item clicks; the view
 * adds data, ends refresh or load-more, and shows or hides the NoEet view.
 */
package syvero.com.appui.contract;

import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import syvero.com.appui.model.bean.AppResource;
import syvero.com.appui.model.bean.WebAppInfo;

/**
 * 应用库分页列表页面的 MVP 契约。
 */
public interface PluginAppLibraryContract {

    interface View {
        void setPresenter(Presenter presenter);

        Context getContext();

        void setListViewVisibility(int vis);

        /**
         * @param firstPage true 表示首页或刷新的结果，false 表示加载更多的结果
         */
        void showAddData(List<WebAppInfo> data, boolean firstPage);

        /**
         * hasMore tells the view whether another page can load; firstPage says whether a refresh
         * or a load-more is ending.
         */
        void stopFreshAndLoad(boolean hasMore, boolean firstPage);

        void showNoEetView();

        void dismissNoEetView();
    }

    interface Presenter {
        void getIntentData(String uid, AppResource appResource, ArrayList<String> installAppList, Object additionInfo);

        void getAppLibraryList(String url, int pageNum, int pageSize);

        void loadMore(String url, int pageNum, int pageSize);

        void refreshList(String url);

        void onAppLibraryItemClick(Activity activity, AdapterView<?> parent, android.view.View view, int position, long id);

        /**
         * Ids of apps already added, as passed in through getIntentData.
         */
        ArrayList<String> getInstallArrayList();
    }
}
