/*
 * Listens for system connectivity-change broadcasts and, for each one, re-checks the network on an
 * IO thread and reports a coarse network type to the native link layer. start registers the
 * receiver on the application, and onReceive passes matching broadcasts to tryConnect. tryConnect
 * keeps the type seen on its previous run in the static preNetType and asks the link to reconnect
 * only when the network is reachable and its type is unchanged from that previous run. tryLogin
 * applies the same reachability test before logging in.
 */
package com.calsatec.sdk.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvero.tdispatcher.TaskDispatcher;
import com.calsatec.common.util.IMContextUtils;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.services.NativeApiServices;
import com.calsatec.sdk.util.NetworkUtils;

/**
 * 网络状态广播监听
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityReceiver.class.getSimpleName();
    private static int base = 0;
    /**
     * Network type from the previous tryConnect run; it starts at NetType.NONE (0).
     */
    private static int preNetType = 0;

    /**
     * Codes passed to linkSetNetworkType; getLinkNetType never produces CABLE.
     */
    interface NetType {
        int NONE = 0;
        int CABLE = 1;
        int WIFI = 2;
        int MOBILE = 3;
    }

    /**
     * 不做网络状态优化，只要是网络变化了就去连接服务器
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            tryConnect();
        }
    }

    /**
     * 尝试链接云端服务器
     */
    public static void tryConnect() {
        IMLog.log_d(TAG, "tryConnect");
        TaskDispatcher.postIOThread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) IMContextUtils.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    IMLog.log_i(TAG, "ConnectivityManager is null");
                } else {

                    // The fresh type is always reported first, even when a later branch overrides
                    // it with NONE.
                    int tempNetType = getLinkNetType();
                    NativeApiServices.linkSetNetworkType(tempNetType);
                    NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
                    if (mNetworkInfo != null) {
                        // The network counts as down only when both the ping and isConnected fail;
                        // if either one succeeds, the network counts as up.
                        if (!NetworkUtils.isAvailableByPing("www.baidu.com") && !NetworkUtils.isConnected()) {
                            IMLog.log_i(TAG, "network is unconnected");
                            if (tempNetType != NetType.NONE) {
                                NativeApiServices.linkSetNetworkType(NetType.NONE);
                            }
                        } else {
                            // Example: previous run WIFI and now WIFI calls linkTryConnect("");
                            // previous MOBILE and now WIFI makes no reconnect call.
                            if (preNetType == tempNetType) {
                                NativeApiServices.linkTryConnect("");
                            }
                        }
                    } else {
                        IMLog.log_i(TAG, "network not open");
                        if (tempNetType != NetType.NONE) {
                            NativeApiServices.linkSetNetworkType(NetType.NONE);
                        }
                    }
                    // Updated on every path once cm is non-null, so the next run compares against
                    // this run's type.
                    preNetType = tempNetType;
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike tryConnect, using the same two-part reachability test.
     */
    public static void tryLogin(String temail) {
        if (!NetworkUtils.isAvailableByPing("www.baidu.com") && !NetworkUtils.isConnected()) {
            NativeApiServices.linkSetNetworkType(NetType.NONE);
        } else {
            NativeApiServices.login(temail);
        }
    }

    /**
     * Each call registers another receiver instance, so calling it twice makes each broadcast
     * trigger tryConnect twice.
     */
    public static void start(Application application) {
        ConnectivityReceiver mNetReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(mNetReceiver, filter);
    }

    /**
     * WIFI maps to WIFI and NETWORK_NO maps to NONE; every other NetworkUtils type, cellular or
     * not, maps to MOBILE.
     */
    public static int getLinkNetType() {
        int tempNetType;
        NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType();
        if (NetworkUtils.NetworkType.NETWORK_WIFI == netType) {
            tempNetType = NetType.WIFI;
        } else if (NetworkUtils.NetworkType.NETWORK_NO == netType) {
            tempNetType = NetType.NONE;
        } else {
            tempNetType = NetType.MOBILE;
        }
        return tempNetType;
    }


}
