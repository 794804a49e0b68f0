/*
 * Exposes account operations as router paths: opening the account manager screen, looking up
 * account sources by keyword, returning preset app entries, refreshing the shown user info, and
 * adding a local account from an AapInfoOut. Source lookups and preset data both ask
 * AccountLocalStore.checkNeedUpdataAccountInfo whether to use cached data or to fetch fresh data.
 * Preset entries live in the static sPresetTapp map, keyed by each JSON's "Id", for the life of
 * the process. Once that map is non-empty, it answers later requests directly.
 */
package com.syvero.taccount;

import android.content.Context;

import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.syvero.taccount.business.accountmanager.AccountManagerActions;
import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taccount.entitys.ToonAccountInfo;
import com.syvero.taccount.modules.BusinessModule;
import com.syvero.taccount.net.HttpCallback;
import com.syvero.taccount.utils.ALog;
import com.syvero.taccount.utils.AccountLocalStore;
import com.syvero.taccount.utils.Condition;
import com.syvero.taip.entity.AapInfoOut;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tutils.TAppManager;
import com.solbeto.annotations.RouterModule;
import com.solbeto.annotations.RouterPath;
import com.solbeto.router.Resolve;
import com.solbeto.router.VPromise;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RouterModule(host = "accountService", scheme = "toon")
public class AccountService {

    private static final String TAG = "AccountService";

    /**
     * Process-wide cache of preset app JSON strings; null until updatePresetTapp first runs.
     */
    private static Map<String/*id*/, String/*json*/> sPresetTapp;

    @RouterPath("/openAccountManagerPage")
    public void openAccountManagerPage(Context context, final VPromise promise) {
        AccountManagerActivity.startActivity(context);

    }

    /**
     * key可以为昵称、TID、手机号码
     *
     * @param keyword
     * @param promise
     */
    @RouterPath("/getIcp")
    public void getAccountSourceList(final String keyword, final VPromise promise) {
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                // Runs on a dispatcher thread, so the promise is resolved off the caller's thread.
                // When the store reports stale info it resyncs with the keyword; otherwise it
                // returns getSource for the keyword.
                if (AccountLocalStore.checkNeedUpdataAccountInfo()) {
                    promise.resolve(AccountLocalStore.syncTaipAndGet(false, keyword));
                } else {
                    promise.resolve(AccountLocalStore.getSource(keyword));
                }
            }
        });
    }

    @RouterPath("/getPresetTapp")
    public void getPresetTapp(final VPromise promise) {
        // Takes one of three paths. A non-empty in-memory map is returned as is. Otherwise stored
        // JSON is parsed if present and still fresh. Otherwise the JSON is fetched, cached in
        // memory and persisted before the promise resolves.
        if (sPresetTapp == null || sPresetTapp.size() == 0) {
            String tapp = AccountLocalStore.getPresetTappJson();
            if (Condition.isEmpty(tapp) || AccountLocalStore.checkNeedUpdataAccountInfo()) {
                BusinessModule.newInstance().getToonAppSource(new HttpCallback<String>() {
                    @Override
                    public void onResponse(String json) {
                        updatePresetTapp(json);
                        AccountLocalStore.putPresetTappJson(json);
                        promise.resolve(sPresetTapp);
                    }

                    @Override
                    public void onFailure(int status, String msg, Throwable t) {
                        // A failure whose throwable is not an Exception, or is absent, rejects
                        // with null, so callers must handle a null error.
                        if (t instanceof Exception) {
                            promise.reject((Exception) t);
                        } else
                            promise.reject(null);
                    }
                });
            } else {
                updatePresetTapp(tapp);
                promise.resolve(sPresetTapp);
            }
        } else {
            promise.resolve(sPresetTapp);
        }
    }

    private static Map<String, String> updatePresetTapp(String json) {
        try {
            if (sPresetTapp == null)
                sPresetTapp = new HashMap<>();
            JSONObject jobj = new JSONObject(json);
            // JSON without an "Id" field is stored under the literal key "Id", so two such entries
            // replace each other. Invalid JSON is logged and leaves the map as it was, though the
            // map is created.
            sPresetTapp.put(jobj.optString("Id", "Id"), json);
        } catch (JSONException e) {
            ALog.e(TAG, "updatePresetTapp fail.", e);
        }
        return sPresetTapp;
    }

    @RouterPath("/accountSettingChanged")
    public void accountSettingChanged() {
        // RouterApi.getUserInfo delivers on the main thread, and the result is dispatched as an
        // update action for the account manager UI.
        RouterApi.getUserInfo(new Resolve<ToonAccountInfo>() {
            @Override
            public void call(ToonAccountInfo result) {
                ActionDispatcher.getInstance().dispatch(AccountManagerActions.updateToonAccountInfo(result));
            }
        });
    }

    @RouterPath("/addLocalAccount")
    public void addLocalAccount(AapInfoOut result) {
        String url = result.getTaipUrl();
        // The base URL keeps everything up to and including the last slash, so "a/b/c.json"
        // becomes "a/b/". A URL with no slash gives "" because lastIndexOf returns -1.
        NewAccount newAccount = new NewAccount(url.substring(0, url.lastIndexOf("/") + 1), result.getUiic(), result.getName(), result.getIcon(), result.getTargetPath());
        // The screen is opened and the action dispatched only when the store accepts the account.
        if (AccountLocalStore.addAccount(newAccount)) {
            AccountManagerActivity.startActivity(TAppManager.getContext());
            ActionDispatcher.getInstance().dispatch(AccountManagerActions.addNewAccount(newAccount));
            AccountLocalStore.addAccount(newAccount);
        }
    }
}
