package syvero.com.appui.presenter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import syvero.com.appui.contract.PluginAppLibraryContract;
import syvero.com.appui.model.bean.AppResource;
import syvero.com.appui.model.bean.WebAppInfo;
import syvero.com.appui.util.AppHelper;
import syvero.com.appui.view.AddWebAppDetailsActivity;

/**
 * 应用库分页列表。http(s) 地址以 GET ?pageNum=&pageSize= 请求（页码从 0 起），
 * toon:// 地址经路由以同名参数调用；返回 {"meta":{"code":0},"data":[应用...]}（data 也可为 {"list":[...]}）。
 * 结果在主线程按页序交给页面。点击已添加的应用直接打开，未添加的进入添加详情页（请求码 {@value #REQUEST_ADD_APP}）。
 */
public class PluginAppLibraryPresenter implements PluginAppLibraryContract.Presenter {

    /**
     * Request code that the starting activity receives in onActivityResult when the add-details
     * page returns.
     */
    public static final int REQUEST_ADD_APP = 11111;
    /**
     * One client shared by all instances, so connections are pooled; both connecting and reading
     * give up after 15 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final PluginAppLibraryContract.View mView;
    /**
     * OkHttp calls back on its own threads; this handler moves all view work and pending-load
     * handling onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mUid;
    /**
     * IDs of apps the user has already added; a caller's list is kept as given, not copied.
     */
    private ArrayList<String> mInstallAppList = new ArrayList<>();
    /**
     * Passed to the details page in its String.valueOf form, or as null.
     */
    private Object mAdditionInfo;
    /** 首页（刷新）请求未返回时到来的加载更多，等首页结果交给页面后再发，保证页序 */
    private boolean mFirstPageLoading;
    /**
     * Holds only the latest load-more that arrived while a first page was in flight.
     */
    private Runnable mPendingMore;

    public PluginAppLibraryPresenter(PluginAppLibraryContract.View view) {
        mView = view;
        view.setPresenter(this);
    }

    @Override
    public void getIntentData(String uid, AppResource appResource, ArrayList<String> installAppList, Object additionInfo) {
        // An explicit uid wins and the library's uid is the fallback: uid "" with a library whose
        // uid is "a" gives "a", while uid "" with no library keeps "".
        mUid = !TextUtils.isEmpty(uid) || appResource == null ? uid : appResource.getUid();
        // A null list keeps the empty default, so the contains check on click cannot fail.
        if (installAppList != null) {
            mInstallAppList = installAppList;
        }
        mAdditionInfo = additionInfo;
    }

    @Override
    public void getAppLibraryList(String url, int pageNum, int pageSize) {
        load(url, pageNum, pageSize, true);
    }

    @Override
    public void loadMore(String url, int pageNum, int pageSize) {
        load(url, pageNum, pageSize, false);
    }

    @Override
    public void refreshList(String url) {
        // A refresh always restarts at page 0 with 10 items and counts as a first-page load.
        load(url, 0, 10, true);
    }

    @Override
    public void onAppLibraryItemClick(Activity activity, AdapterView<?> parent, View view, int position, long id) {
        Object item = parent == null ? null : parent.getItemAtPosition(position);
        if (!(item instanceof WebAppInfo) || activity == null) {
            return;
        }
        WebAppInfo info = (WebAppInfo) item;
        // Fills in this library's uid when the response item has none, so the stored entry can
        // later be matched by uid.
        if (TextUtils.isEmpty(info.getUid())) {
            info.setUid(mUid);
        }
        // Membership is checked by appId: an app already added opens directly, and any other app
        // starts the details page for a result.
        if (mInstallAppList.contains(info.getAppId())) {
            new AppHelper().openWebApp(activity, info);
        } else {
            String addition = mAdditionInfo == null ? null : String.valueOf(mAdditionInfo);
            activity.startActivityForResult(AddWebAppDetailsActivity.needParams(activity, info, addition), REQUEST_ADD_APP);
        }
    }

    @Override
    public ArrayList<String> getInstallArrayList() {
        return mInstallAppList;
    }

    private void load(final String url, final int pageNum, final int pageSize, final boolean firstPage) {
        if (firstPage) {
            // A new first page replaces any load-more still waiting on an earlier first page.
            mFirstPageLoading = true;
            mPendingMore = null;
        } else if (mFirstPageLoading) {
            // The same request is replayed once the first page has been handed over; returning
            // here keeps the pages in order.
            mPendingMore = new Runnable() {
                @Override
                public void run() {
                    load(url, pageNum, pageSize, false);
                }
            };
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // An empty URL is delivered as a successful empty page, not as a failure, so the view
            // shows an empty list.
            onResult("{\"data\":[]}", firstPage);
            return;
        }
        if (url.startsWith("toon://")) {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNum", pageNum);
            params.put("pageSize", pageSize);
            // Only the router path sends the uid; HTTP requests carry just the two page
            // parameters.
            params.put("uid", mUid);
            AndroidRouter.open(url, params).call(new Resolve<Object>() {
                @Override
                public void call(Object result) {
                    // Non-string results are turned back into JSON so that parse handles both
                    // paths in the same way.
                    onResult(result instanceof String ? (String) result : new Gson().toJson(result), firstPage);
                }
            }, new Reject() {
                @Override
                public void call(Exception e) {
                    onResult(null, firstPage);
                }
            });
            return;
        }
        Request request;
        try {
            // The parameters are appended to any query already present; a URL ending in ?x=1
            // becomes ?x=1&pageNum=2&pageSize=10 for page 2 of size 10.
            String pageUrl = Uri.parse(url).buildUpon()
                    .appendQueryParameter("pageNum", String.valueOf(pageNum))
                    .appendQueryParameter("pageSize", String.valueOf(pageSize))
                    .build().toString();
            request = new Request.Builder().url(pageUrl).get().build();
        } catch (IllegalArgumentException e) {
            onResult(null, firstPage);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onResult(null, firstPage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                try {
                    // A non-2xx status or a missing body counts as failure; the body is read in
                    // full before the response is closed.
                    body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    body = null;
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
                onResult(body, firstPage);
            }
        });
    }

    /**
     * json 为 null 或不是成功的返回时按失败处理。
     */
    private void onResult(String json, final boolean firstPage) {
        // Parsing happens on the thread that delivered the result, which for HTTP keeps the Gson
        // work off the main thread.
        final List<WebAppInfo> apps = parse(json);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (apps == null) {
                    fail(firstPage);
                } else {
                    deliver(apps, firstPage);
                }
                // The flag is cleared only after this page has been shown or failed, and the held
                // load-more then runs on the main thread, so its page reaches the view after the
                // first page.
                if (firstPage) {
                    mFirstPageLoading = false;
                    Runnable more = mPendingMore;
                    mPendingMore = null;
                    if (more != null) {
                        more.run();
                    }
                }
            }
        });
    }

    private void deliver(List<WebAppInfo> apps, boolean firstPage) {
        // Results for an activity that is finishing are dropped.
        if (isGone()) {
            return;
        }
        mView.dismissNoEetView();
        mView.setListViewVisibility(View.VISIBLE);
        mView.showAddData(apps, firstPage);
    }

    private void fail(boolean firstPage) {
        if (isGone()) {
            return;
        }
        // Stops both the refresh and load-more indicators; only a failed first page hides the list
        // and shows the empty view, so a failed load-more keeps the pages already shown.
        mView.stopFreshAndLoad(false, firstPage);
        if (firstPage) {
            mView.setListViewVisibility(View.GONE);
            mView.showNoEetView();
        }
    }

    private boolean isGone() {
        // Only an Activity context can be checked; any other context counts as still present.
        return mView.getContext() instanceof Activity && ((Activity) mView.getContext()).isFinishing();
    }

    /**
     * Returns null on failure and a list, possibly empty, on success; onResult relies on this
     * difference.
     */
    static List<WebAppInfo> parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            // A meta.code other than 0 is a failure, and a missing meta or code counts as success;
            // a meta that is not an object, or a code that is not a number, throws and is caught
            // as a failure.
            if (object.has("meta") && object.getAsJsonObject("meta").has("code")
                    && object.getAsJsonObject("meta").get("code").getAsInt() != 0) {
                return null;
            }
            JsonElement data = object.get("data");
            // Both shapes are accepted, data as the array itself or as an object whose list member
            // is the array; {"data":{"list":[]}} and {"data":{}} both give an empty list.
            if (data != null && data.isJsonObject()) {
                data = data.getAsJsonObject().get("list");
            }
            if (data == null || data.isJsonNull()) {
                return new ArrayList<>();
            }
            List<WebAppInfo> apps = new Gson().fromJson(data, new TypeToken<List<WebAppInfo>>() {
            }.getType());
            return apps == null ? new ArrayList<WebAppInfo>() : apps;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
