/*
 * Hosts an AEWebView inside a pull-to-refresh SpringView, laid beneath a loading dialog and the
 * error overlays from the inflated layout. loadManifest picks a load path from the manifest's
 * source type string. It either loads a URL straight away or resolves it on a ThreadPool worker,
 * and both routes end in loadUrlOnUiThread, which copies cookies from a ToongineActivity before
 * calling loadUrl. The ILoad callbacks that loadManifest installs drive the dialog, the no-network
 * overlay and the registered listeners. The view also wraps WebView navigation and forwards
 * refresh and load-more gestures as bridge events. It checks location permissions and reports the
 * result as event 1101 on GlobalEventBus, so the host must forward onRequestPermissionsResult and
 * call destroy.
 */
package com.syvero.toongine.adapter.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.adapter.R;
import com.syvero.toon.view.tdialog.TLoadingDialog;
import com.syvero.toongine.adapter.ToongineActivity;
import com.syvero.toongine.adapter.bean.ExtraAppInfo;
import com.syvero.toongine.adapter.bean.ManifestBo;
import com.syvero.toongine.adapter.view.lister.LoadFinishListener;
import com.syvero.toongine.adapter.view.lister.LoadStateListener;
import com.syvero.toongine.adapter.view.lister.TitleChangeListener;
import com.syvero.toongine.aewebview.bean.ILoad;
import com.syvero.toongine.aewebview.jsbridge.ICallBackFunction;
import com.syvero.toongine.aewebview.view.AEWebView;
import com.syvero.toongine.common.ExtraOpenPhxAppInfo;
import com.syvero.toongine.common.OpenAppInfo;
import com.syvero.toon.scan.utils.NetWorkUtils;
import com.syvero.tutils.ThreadPool;
import com.syvero.toongine.nativeapi.common.refreshView.container.RotationFooter;
import com.syvero.toongine.nativeapi.common.refreshView.container.RotationHeader;
import com.syvero.toongine.nativeapi.common.refreshView.widget.SpringView;
import com.syvero.toongine.nativeapi.common.wifi.WifiBroadcastReceiver;
import syvero.com.appui.util.event.GlobalEventBus;
import syvero.com.appui.util.event.bean.GlobalBean;
import syvero.com.appui.util.event.bean.Value;
import com.syvero.toongine.utils.log.LogUtils;
import com.syvero.tutils.font.FontConvertUtil;

import java.util.Arrays;
import java.util.List;

public class ToongineView extends RelativeLayout implements SpringView.OnFreshListener {
    private static final String TAG = ToongineView.class.getSimpleName();
    private static final long ALL_DELAY_TIME = 8 * 1000L;
    private static final long INTERVAL_DELAY_TIME = 200L;
    private static final int TOP_POSITION = 0;
    /**
     * Compared with ManifestBo.getSourceType() in loadManifest. Any value other than the three
     * WEBVIEW kinds, including this one, goes to the final branch that loads getOpenUrl().
     */
    private static final String SOURCETYPE_WEEX = "WEEX";
    private static final String SOURCETYPE_WEBVIEW = "WEBVIEW";
    private static final String SOURCETYPE_PHX_WEBVIEW = "PHXWEBVIEW";
    private static final String SOURCETYPE_PHX_URL_WEBVIEW = "PHXURLWEBVIEW";
    /**
     * Key read from the static ExtraAppInfo.extraOpenInfoMap in getOpenAppMapInfo.
     */
    private static final String EXTRA_URL = "extraUrl";
    /**
     * Built in initView and wrapped by springView. Navigation, title and bridge calls on this view
     * delegate to it.
     */
    private AEWebView aeWebView;
    /**
     * Shown as soon as the view is built. It is dismissed by onPageFinished, onReceivedError,
     * loadWeex and showErrorOnUiThread.
     */
    private TLoadingDialog loadingDialog;
    /**
     * Shown when a page finishes while no network is available. Tapping it hides it and reloads.
     */
    private View rlNodataView;
    /**
     * Shown by showErrorOnUiThread when a background lookup yields no URL.
     */
    private View rlNodataErrorView;
    private View rlUrlErrorView;
    /**
     * Cast to Activity in initView, loadWeb, loadWebInside, loadPhxWeb and requestPermission, so
     * the view must be created with an Activity context. Otherwise construction throws
     * ClassCastException.
     */
    private Context mContext;
    /**
     * Kept by loadManifest so that refresh can replay the last manifest. Before the first load it
     * is null, so refresh only logs and returns.
     */
    private ManifestBo manifestBo;
    private LoadFinishListener onLoadFinishListener;
    private TitleChangeListener ontitleChangeListener;
    private LoadStateListener onLoadStateListener;
    //当前是否已经注册了广播；
    private boolean isRegestWifi = false;
    /**
     * Created by registerWifiBroadcast and unregistered by destroy when isRegestWifi is set.
     */
    private WifiBroadcastReceiver broadcastReceiver;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult. Results with any
     * other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * checkPermission requires every entry here to be granted, not just one.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Last known permission state, set by startWifi and onRequestPermissionsResult and posted as
     * the value of event 1101.
     */
    private boolean mHasPermission;

    public AEWebView getAeWebView() {
        return aeWebView;
    }

    public ToongineView(Context context) {
        super(context);
        init(context);
    }

    public ToongineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToongineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private SpringView springView;

    /**
     * All three constructors funnel here, so every way of creating the view builds the same child
     * tree.
     */
    private void  init(Context context){
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout. That is why the later findViewById calls on either object find them.
        View toongineView = LayoutInflater.from(context).inflate(R.layout.toongine_layout_base, this);
        RelativeLayout rootView = (RelativeLayout) toongineView.findViewById(R.id.toongine_root);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        aeWebView = new AEWebView(context);
        aeWebView.setWebcontext((Activity) context);
        aeWebView.setLayoutParams(layoutParams);

        // Starts with setEnable(false). Callers reach it through getSpringView to change that.
        springView = new SpringView(context,null);
        springView.setLayoutParams(layoutParams);
        springView.addView(aeWebView);
        springView.setEnable(false);
        springView.setListener(this);//下拉刷新监听
        springView.setHeader(new RotationHeader(context));
        springView.setFooter(new RotationFooter(context));

        // Index 0 makes it the first child, so the overlays declared in the layout draw on top of
        // the web content.
        rootView.addView(springView, TOP_POSITION);

        loadingDialog = new TLoadingDialog(mContext);
        // The dialog appears at construction, before any URL has been requested.
        loadingDialog.showLoading(true);

        rlNodataView = toongineView.findViewById(R.id.toongine_base_rlnodataview);
        rlNodataErrorView = toongineView.findViewById(R.id.toongine_base_errorview);
        rlUrlErrorView = toongineView.findViewById(R.id.toongine_base_urlerror);

        float textSize = FontConvertUtil.getRealIntValue("DX1", 14);

        TextView text_web_drop = (TextView) findViewById(R.id.text_web_drop);

        text_web_drop.setTextSize(textSize);

        // Retry: hide the overlay, show the dialog again, and reload. onPageFinished then decides
        // afresh whether the overlay returns.
        rlNodataView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlNodataView.setVisibility(GONE);
                loadingDialog.showLoading(true);
                aeWebView.reload();

            }
        });
    }

    /**
     * Listens for Wi-Fi state, network state and scan-result broadcasts. Each call creates and
     * registers a new receiver, and the field keeps only the newest one.
     */
    public void registerWifiBroadcast() {
        broadcastReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(broadcastReceiver, intentFilter);
        isRegestWifi = true;
    }

    public boolean isRegestWifi() {
        return isRegestWifi;
    }


    /**
     * Must be called by the owner when the view goes away. It unregisters the receiver only if
     * registerWifiBroadcast ran, then releases the WebView.
     */
    public void destroy() {
        if (broadcastReceiver != null && isRegestWifi) {
            mContext.unregisterReceiver(broadcastReceiver);
        }
        aeWebView.releaseWebview();
    }

    /**
     * Forwards a bridge event with code 0 and a fixed success message. callBackFunction receives
     * the page's reply.
     */
    public void dispatch(String type, String data, ICallBackFunction callBackFunction) {
        aeWebView.dispatch(type, 0, "msg-default-success", data, callBackFunction);
    }

    private void loadWeex(ManifestBo manifestBo) {

        loadingDialog.dismiss();
    }

    /**
     * Prefers the URL the WebView already shows over the manifest's entry URL. So refresh on a
     * WEBVIEW manifest without app info reloads the current page, for example a visited detail
     * page, instead of returning to the entry page.
     */
    private void loadWeb(ManifestBo manifestBo) {
        String url;
        if (!TextUtils.isEmpty(aeWebView.getUrl())) {
            url = aeWebView.getUrl();
        } else {
            url = manifestBo.getEntryUrl();
        }
        loadUrlOnUiThread((Activity) mContext, url);
    }

    /**
     * H5接口
     */
    private void setILoad() {
        // loadManifest installs this after starting a load in every branch except the null guard.
        aeWebView.setILoad(new ILoad() {
            @Override
            public void onLocationHref(String sourceUrl) {

            }

            @Override
            public void onShowTitle(boolean isShowTitle) {
                if (null != ontitleChangeListener) {
                    ontitleChangeListener.isShowTitle(isShowTitle);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            // Success is judged by network availability when the page finishes, not by the page's
            // own status. A page that failed while online still reports onLoadSucsess and keeps
            // the overlay hidden.
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
                if (NetWorkUtils.isNetworkAvailable(mContext)) {
                    if (null != onLoadStateListener) {
                        onLoadStateListener.onLoadSucsess();
                    }
                    rlNodataView.setVisibility(GONE);
                } else {
                    if (null != onLoadStateListener) {
                        onLoadStateListener.onLoadFailed();
                    }
                    rlNodataView.setVisibility(VISIBLE);
                }
                if (null != onLoadFinishListener) {
                    onLoadFinishListener.onLoadFinish();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only dismisses the dialog and keeps the WebView visible. It raises no overlay
                // and notifies no listener.
                loadingDialog.dismiss();
                aeWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTitleChange(String title) {
                if (null != ontitleChangeListener) {
                    ontitleChangeListener.onTitleChange(title);
                }
            }
        });
    }

    //是否拦截返回键  return boolean true 拦截/ false 不拦截
    public boolean interceptBack() {
        // Returns true only when the WebView had history to go back through. The caller should
        // then consume the back press; otherwise it handles back itself.
        boolean isIntercept = false;
        if (aeWebView.canGoBack()) {
            aeWebView.goBack();
            isIntercept = true;
        }
        return isIntercept;
    }
    public void refresh(Activity context) {
        loadManifest(context,manifestBo);
    }

    public void loadManifest(final Activity context, ManifestBo manifestBo) {
        // A null activity or manifest loads nothing and leaves the stored manifest and ILoad
        // unchanged.
        if (context == null || manifestBo == null) {
            LogUtils.e(TAG, "loadManifest params is null");
            return;
        } else {
            this.manifestBo = manifestBo;
            String sourceType = manifestBo.getSourceType();
            // With app info, a non-empty appId resolves the URL on a worker via loadWebInside.
            // Otherwise info.url is loaded directly, and if both are empty nothing loads. Without
            // app info, loadWeb is used.
            if (SOURCETYPE_WEBVIEW.equals(sourceType)) {
                OpenAppInfo openAppInfo = manifestBo.getAppInfo();
                if (openAppInfo != null) {
                    aeWebView.setVisibility(View.VISIBLE);
                    String appId = openAppInfo.appId;
                    if (!TextUtils.isEmpty(appId)) {
                        loadWebInside(manifestBo);
                    } else {
                        String url = openAppInfo.url;
                        if (!TextUtils.isEmpty(url)) {
                            loadUrlOnUiThread(context, url);
                        }
                    }
                } else {
                    loadWeb(manifestBo);
                }

                setILoad();
            } else if (SOURCETYPE_PHX_WEBVIEW.equals(sourceType)) {

                // When this is null nothing loads, but setILoad still runs. When it is present,
                // getOpenPhxAppInfo() must be non-null because its appId is read without a check.
                ExtraOpenPhxAppInfo extraOpenPhxAppInfo = manifestBo.getExtraOpenPhxAppInfo();

                if (extraOpenPhxAppInfo != null) {

                    aeWebView.setVisibility(View.VISIBLE);

                    String appId = extraOpenPhxAppInfo.getOpenPhxAppInfo().getAppId();

                    if (!TextUtils.isEmpty(appId)) {

                        // loadPhxWeb ends up loading the same getUrl() as the else branch, but
                        // from a worker thread, and it shows the error overlay if the URL is
                        // empty.
                        loadPhxWeb(manifestBo);
                    } else {

                        String url = extraOpenPhxAppInfo.getUrl();

                        if (!TextUtils.isEmpty(url)) {

                            loadUrlOnUiThread(context, url);
                        }
                    }
                }
                setILoad();

            } else if (SOURCETYPE_PHX_URL_WEBVIEW.equals(sourceType)) {
                // This branch and the default one behave identically: load getOpenUrl() if it is
                // non-empty.
                String openUrl = manifestBo.getOpenUrl();
                if (!TextUtils.isEmpty(openUrl)) {
                    loadUrlOnUiThread(context, openUrl);
                }

                setILoad();
            } else {
                String openUrl = manifestBo.getOpenUrl();
                if (!TextUtils.isEmpty(openUrl)) {
                    loadUrlOnUiThread(context, openUrl);
                }

                setILoad();
            }
        }
    }

    public void setOnLoadFinishListener(LoadFinishListener onLoadFinishListener) {
        this.onLoadFinishListener = onLoadFinishListener;
    }

    public void setTitleChangeListener(TitleChangeListener ontitleChangeListener) {
        this.ontitleChangeListener = ontitleChangeListener;
    }

    public void setOnLoadStateListener(LoadStateListener onLoadStateListener) {
        this.onLoadStateListener = onLoadStateListener;
    }

    /**
     * Callable from any thread, because the work is posted to the activity's UI thread. WebView
     * calls must run on that thread.
     */
    private void loadUrlOnUiThread(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof ToongineActivity) {
                    if (((ToongineActivity) activity).getUserInfo().containsKey("cookies")) {
                        // The text form of the "cookies" entry has its first and last characters
                        // stripped. The rest is split on commas with surrounding whitespace. For
                        // example, "[a=1, b=2]" becomes "a=1, b=2", then ["a=1", "b=2"], which
                        // suits a List's toString. A value shorter than two characters makes
                        // substring throw.
                        String cookie = String.valueOf(((ToongineActivity) activity).getUserInfo().get("cookies"));
                        cookie = cookie.substring(1, cookie.length()-1);
                        List<String> cookieList = Arrays.asList(cookie.split("\\s*,\\s*"));
                        aeWebView.syncCookie(url, cookieList);
                    }
                }

                // Runs whether or not cookies were synced. Non-ToongineActivity hosts load without
                // cookies.
                aeWebView.loadUrl(url);
            }
        });
    }

    public void reload(){
        aeWebView.reload();
    }

    public boolean canGoBack() {
        return aeWebView.canGoBack();
    }

    public void goBack() {
        aeWebView.goBack();
    }

    public boolean canGoForward() {
        return aeWebView.canGoForward();
    }

    public void goForward() {
        aeWebView.goForward();
    }

    public void stopLoading(){
        aeWebView.stopLoading();
    }

    public String getTitle() {
        return aeWebView.getTitle();
    }

    /**
     * Does not change the WebView's title. It only passes the text to the title listener.
     */
    public void setTitle(String title) {
        if (null != ontitleChangeListener) {
            ontitleChangeListener.onTitleChange(title);
        }
    }


    //加载内部应用
    private void loadWebInside(final ManifestBo manifestBo) {
        // Runs the lookup on ThreadPool and posts the load or the error back to the UI thread.
        // Exceptions are only logged, which leaves the loading dialog showing.
        aeWebView.setVisibility(View.VISIBLE);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OpenAppInfo openAppInfo = manifestBo.getAppInfo();
                    final String extraUrl = getOpenAppMapInfo(openAppInfo);
                    if (!TextUtils.isEmpty(extraUrl)) {
                        loadUrlOnUiThread((Activity) mContext, extraUrl);
                    } else {
                        // Clears the shared map even when getOpenAppMapInfo found no match, so
                        // stale entries cannot reach a later app.
                        ExtraAppInfo.extraOpenInfoMap.clear();

                        showErrorOnUiThread((Activity) mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "load url is error!");
                }
            }
        });
    }

    //加载外部应用
    private void loadPhxWeb(ManifestBo manifestBo) {

        // Same flow as loadWebInside, but the URL comes from the manifest's ExtraOpenPhxAppInfo
        // instead of the static map.
        aeWebView.setVisibility(View.VISIBLE);

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExtraOpenPhxAppInfo extraOpenPhxAppInfo = manifestBo.getExtraOpenPhxAppInfo();

                    String url = extraOpenPhxAppInfo.getUrl();

                    if (!TextUtils.isEmpty(url)) {
                        loadUrlOnUiThread((Activity) mContext, url);
                    } else {
                        ExtraAppInfo.extraOpenInfoMap.clear();

                        showErrorOnUiThread((Activity) mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "load url is error!");
                }
            }
        });
    }


    /**
     * Matches the app id against the map's values under any key, then reads the URL under
     * EXTRA_URL and empties the map, so the URL is used once. Example: a map holding "A1" and
     * extraUrl "p/index", with appId "A1", returns "p/index". A second call then returns null.
     * With no match the map is untouched and the result is null.
     */
    private String getOpenAppMapInfo(OpenAppInfo openAppInfo) {
        if (ExtraAppInfo.extraOpenInfoMap.containsValue(openAppInfo.appId)) {
            Object extraValue = ExtraAppInfo.extraOpenInfoMap.get(EXTRA_URL);
            String extraUrl = extraValue == null ? null : String.valueOf(extraValue);
            ExtraAppInfo.extraOpenInfoMap.clear();
            if (!TextUtils.isEmpty(extraUrl)) {
                return extraUrl;
            }

        }
        return null;
    }


    /**
     * Blocks whichever thread calls it for sleepTime milliseconds. An interrupt is printed and
     * swallowed.
     */
    private void delay(long sleepTime) {
        try {
            Thread.currentThread();
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts to the UI thread because callers run on ThreadPool workers, and views may only be
     * touched on the UI thread.
     */
    private void showErrorOnUiThread(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                rlNodataErrorView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * When permissions are already held, event 1101 is posted at once with true. Otherwise the
     * system dialog is requested, and the event only follows if the host forwards
     * onRequestPermissionsResult here.
     */
    public void startWifi() {
        mHasPermission = checkPermission();
        if (!mHasPermission) {
            requestPermission();
        } else {
            GlobalEventBus.post(new GlobalBean(1101, new Value(0,"msg-success", mHasPermission)));

        }
    }

    /**
     * Returns false for a null context or as soon as any listed permission is missing. It returns
     * true only if every one is granted.
     */
    private boolean checkPermission() {
        boolean granted = false;
        if (mContext != null) {
            for (String permission : NEEDED_PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    return granted;
                }
            }
            granted = true;
        }
        return granted;
    }


    private void requestPermission() {
        ActivityCompat.requestPermissions(((Activity) mContext), NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }


    /**
     * An empty grantResults, as when the request is cancelled, counts as denied. Both outcomes
     * post event 1101 and differ only in the boolean carried.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        boolean hasAllPermission = grantResults.length > 0;

        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int grantResult : grantResults) {

                if (grantResult != PackageManager.PERMISSION_GRANTED) {

                    hasAllPermission = false;

                    break;

                }

            }

            if (hasAllPermission) {

                mHasPermission = true;

                GlobalEventBus.post(new GlobalBean(1101, new Value(0,"msg-success", mHasPermission)));

            } else {

                mHasPermission = false;

                GlobalEventBus.post(new GlobalBean(1101, new Value(0,"msg-success", mHasPermission)));
            }
        }

    }

    public SpringView getSpringView(){
        return springView;
    }

    /**
     * Pull-down and pull-up gestures become page events with a fixed payload and no callback. The
     * page decides what refreshing or loading more means and when to finish.
     */
    @Override
    public void onRefresh() {
        getAeWebView().dispatch("event_page_onRefreshListener",0, "msg-default-success", "data-default-success", null);
    }

    @Override
    public void onLoadmore() {
        getAeWebView().dispatch("event_page_onLoadMoreListener",0, "msg-default-success", "data-default-success", null);
    }

    /**
     * A null check protects calls made before the WebView exists, though the constructors create
     * it.
     */
    public void isCloseTaip(boolean isClose){
        if (aeWebView!=null) {
            aeWebView.isCloseTaip(isClose);
        }
    }
}
