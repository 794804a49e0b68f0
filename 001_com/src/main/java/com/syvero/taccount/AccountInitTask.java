/*
 * Ties account storage to application lifecycle messages. On app creation it registers a
 * backup-module listener that saves an imported uid under "taip_id". On login it opens
 * AccountLocalStore for the current user id and subscribes one shared observer to Taip events; on
 * logout it unsubscribes that observer and clears the store's memory. The observer handles two
 * event kinds. A type-0 key event flags the keys for backup and runs the backup at once. A
 * cache-refresh event runs a store resync and a third-party login as a background task. The
 * observer is static, so every instance of this class registers and unregisters the same object.
 */
package com.syvero.taccount;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.prinoren.annotation.mq.Subject;
import com.syvero.taccount.utils.ALog;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taccount.utils.AndroidUtils;
import com.syvero.taip.Taip;
import com.syvero.taip.events.KeysEvent;
import com.syvero.taip.events.RefreshCacheEvent;
import com.syvero.taip.interfaces.TaipObserverAdapt;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tebackup.interfaces.ICPListener;
import com.syvero.tutils.SPUtils;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Resolve;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户服务初始化任务
 */

public class AccountInitTask {

    /**
     * Set while a cache-refresh task is running; a refresh event that arrives during that time is
     * dropped, not deferred.
     */
    private static AtomicBoolean isRefreshCache = new AtomicBoolean(false);

    /**
     * 初始化
     */
    @Subject("ApplicationTopic.onCreate")
    public void subjectInit(Application context) {
        initEvent(context);
    }

    /**
     * 登录成功事件
     *
     * @param context
     * @param params
     * @return
     */
    @Subject("System.loginEvent")
    public boolean subjectLoginEvent(Application context, Map<String, Object> params) {
        // The key path is joined to "taip" with no separator, so "/data/keys/" becomes
        // "/data/keys/taip". A null keyPath gives "nulltaip" by Java string concatenation.
        String taipDir = params.get("keyPath") + "taip";
        return initAccount(context, taipDir);
    }

    @Subject("System.logoutEvent")
    public boolean subjectLogoutEvent() {
        return logoutEvent();
    }

    /**
     * 初始化
     *
     * @param context
     * @return
     */
    public boolean initEvent(Application context) {
        AndroidUtils.init(context);
        //监听CP导入成功的回调
        Map<String, Object> map = new HashMap<>();
        map.put("type", "2");//2：taip的CP
        map.put("listener", new ICPListener() {
            @Override
            public void onCPBackup(String uid) {

            }

            @Override
            public void onCPImport(String uid) {
                if (!TextUtils.isEmpty(uid)) {
                    // An empty or null uid is ignored, so a stored id is never overwritten with a
                    // blank one.
                    SPUtils.getInstance().put("taip_id", uid);
                }
            }
        });
        // The listener is registered through the router by scheme, host and path. call() is given
        // no callbacks, so the outcome is not observed and initEvent returns true either way.
        AndroidRouter.open("toon", "teBackup", "/addCPListener", map).call();
        return true;
    }

    /**
     * 登录事件
     *
     * @param context
     * @param args
     */
    public boolean loginEvent(Context context, String args) {
        // If args is not valid JSON or lacks keyPath, the error is logged, taipDir stays empty and
        // initialization still goes ahead.
        String taipDir = "";
        try {
            JSONObject jobj = new JSONObject(args);
            taipDir = jobj.getString("keyPath") + "taip";
        } catch (JSONException e) {
            ALog.e("AccountInitTask", e);
        }
        return initAccount(context, taipDir);
    }

    /**
     * 帐户初始化
     *
     * @param context
     * @param taipDir
     * @return
     */
    private boolean initAccount(Context context, String taipDir) {
        // Falls back to "0" when the router lookup throws, so the store is still opened. A null
        // returned without an exception is passed on unchanged.
        String userId = "0";
        try {
            userId = RouterApi.getUserId();
        } catch (Exception e) {
        }
        AccountLocalStore.init(context, userId);
        // The store is opened for this user before the observer is registered, so events that
        // touch AccountLocalStore arrive after it is set up.
        Taip.registTaipEventObserver(mTaipObserverAdapt);
        return true;
    }

    /**
     * 注销事件
     */
    public boolean logoutEvent() {
        // Unregistering before clearing memory stops new Taip events from reaching the store once
        // it has been emptied.
        Taip.unregistTaipEventObserver(mTaipObserverAdapt);
        AccountLocalStore.clearMemory();
        return true;
    }

    private static TaipObserverAdapt mTaipObserverAdapt = new TaipObserverAdapt() {

        /***
         *  收到key变化通知
         * @param keysEvent
         * */
        @Override
        public void onKeyEvent(KeysEvent keysEvent) {
            // Only type 0 marks the keys as needing backup; other key event types do nothing here.
            if (keysEvent.getType() == 0) {
                //利用高效的标志位,修改key之后 标志位变化
                AccountLocalStore.setKeysBackup(true);
                checkKeyNeedBackup();
            }
        }

        /***
         * 收到taip 云更新通知
         * @param  refreshCacheEvent
         * */
        @Override
        public void onRefreshCacheEvent(RefreshCacheEvent refreshCacheEvent) {
            if (!isRefreshCache.get()) {
                TaskDispatcher.exec(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshCache.set(true);
                        try {
                            AccountLocalStore.syncTaipAndGet(true, "");
                            RouterApi.tmailThirdAccountLogin();
                        } finally {
                            isRefreshCache.set(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * Backs up only when the store's flag is set, then blocks the calling thread until the router
     * callback fires. The flag is cleared only on error code 0. Any other code, including the -100
     * that RouterApi reports on router errors, leaves it set.
     */
    private static void checkKeyNeedBackup() {
        if (AccountLocalStore.checkKeysBackup()) {
            ALog.w("AccountInitTask", "start taip key backup.");
            final CountDownLatch latch = new CountDownLatch(1);
            RouterApi.backupTaipKeys(new Resolve<Integer>() {
                @Override
                public void call(Integer errorCode) {
                    if (errorCode == 0) {
                        AccountLocalStore.setKeysBackup(false);
                    }
                    latch.countDown();
                }
            });
            try {
                // An interrupt ends the wait early and is swallowed, so the method returns before
                // the backup result is known.
                latch.await();
            } catch (InterruptedException e) {
            }
        }
    }
}
