/*
 * Keeps the signed-in accounts in a static map keyed by taipUrl, with a SharedPreferences file as
 * the persistent copy. The map is filled from the stored "accountList" JSON by init, or lazily by
 * getAccountList when the map is empty, and every add, remove or clear writes the whole map back
 * through syncAccountList. syncTaipAndGet refreshes each account's source over the network at most
 * once per ten minutes unless forced, then persists the result and returns the per-account source
 * JSON for one selector. The same file also holds the backup flags, the preset tapp JSON and the
 * time of the last refresh.
 */
package com.syvero.taccount.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvero.taccount.entitys.NewAccount;
import com.syvero.taip.Taip;
import com.syvero.taip.entity.AapOut;
import com.syvero.taip.events.NetEvent;
import com.syvero.taip.interfaces.TaipCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountLocalStore {

    private static SharedPreferences sStore;
    private static Map<String, NewAccount> sAccounts = new LinkedHashMap<>();
    private static final String TAG = "AccountLocalStore";
    private static AtomicBoolean isPushing = new AtomicBoolean(false);

    /**
     * The selector picks a separate preference file, so selector "x" reads "account_local_x" and
     * an empty selector reads "account_local"; calling init again points every later read and
     * write at the new file.
     */
    public static void init(Context context, String selector) {
        final String name = "account_local";
        String storeName = Condition.isEmpty(selector) ?
                name : (name + '_' + selector);
        sStore = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        String json = sStore.getString("accountList", "");
        updataAccountList(json);
    }

    /**
     * Falls back to the plain "account_local" file when init was never called, so the
     * selector-specific file is used only after init.
     */
    private static SharedPreferences getStore() {
        if (sStore == null) {
            sStore = AndroidUtils.APP.getSharedPreferences("account_local", Context.MODE_PRIVATE);
        }
        return sStore;
    }

    private static String getAccountListJson() {
        return getStore().getString("accountList", "");
    }

    public static boolean checkKeysBackup() {
        return getStore().getBoolean("needKeysBackup", false);
    }

    public static void setKeysBackup(boolean state) {
        SharedPreferences.Editor edit = getStore().edit();
        edit.putBoolean("needKeysBackup", state);
        edit.apply();
    }

    public static boolean checkIcpBackup() {
        return getStore().getBoolean("needIcpBackup", false);
    }

    public static void setIcpBackup(boolean state) {
        SharedPreferences.Editor edit = getStore().edit();
        edit.putBoolean("needIcpBackup", state);
        edit.apply();
    }

    /**
     * Returns a new list each time, so callers can change it without touching the map; an empty
     * map triggers a reload from the stored JSON first.
     */
    public static List<NewAccount> getAccountList() {
        return sAccounts.isEmpty() ?
                new ArrayList<>(updataAccountList(getAccountListJson()).values()) :
                new ArrayList<>(sAccounts.values());
    }

    /**
     * Reads only the in-memory map and does not reload, so it returns null before init or
     * getAccountList has filled it.
     */
    public static NewAccount getExistsAccount(String taipUrl) {
        return sAccounts.get(taipUrl);
    }

    /**
     * Parsed accounts are merged into the shared map by taipUrl, replacing same-key entries and
     * keeping others. A null or empty string leaves the map unchanged, an empty array "[]" clears
     * it, and a parse error is logged with any entries read before it kept. The returned map is
     * the live shared map.
     */
    public static Map<String, NewAccount> updataAccountList(String json) {
        ALog.d(TAG, "updataAccountList : " + json);
        if (!Condition.isEmpty(json)) {
            try {
                JSONArray accountArray = new JSONArray(json);
                int len = accountArray.length();
                if (len != 0) {
                    JSONObject jobj;
                    NewAccount account;
                    for (int i = 0; i < len; i++) {
                        jobj = accountArray.getJSONObject(i);
                        account = new NewAccount();
                        account.setTaipUrl(jobj.optString("taipUrl"));
                        account.setIcon(jobj.optString("icon"));
                        account.setName(jobj.optString("name"));
                        account.setUiic(jobj.optString("uiic"));
                        account.setIndexNaap(jobj.optString("indexNaap"));
                        account.setSource(AndroidUtils.GSON_MAP_OBJ.fromJson(jobj.optString("source"), Map.class));
                        sAccounts.put(account.getTaipUrl(), account);
                    }
                } else {
                    sAccounts.clear();
                }
            } catch (Exception e) {
                ALog.e(TAG, "updataAccountList fail.", e);
            }
        }
        return sAccounts;
    }

    public static void removeAccount(NewAccount account) {
        sAccounts.remove(account.getTaipUrl());
        syncAccountList();
    }

    /**
     * Returns true only when no account with this taipUrl was stored; an existing one is still
     * replaced and the list persisted, and null returns false without writing.
     */
    public static boolean addAccount(NewAccount account) {
        boolean addNew = false;
        if (account != null) {

            if (sAccounts.containsKey(account.getTaipUrl())) {
                addNew = false;
            } else {
                addNew = true;
            }

            sAccounts.put(account.getTaipUrl(), account);
            syncAccountList();
        }
        return addNew;
    }

    /**
     * Writes the whole map, not a change set, and apply() makes the write asynchronous.
     */
    public static void syncAccountList() {
        SharedPreferences.Editor edit = getStore().edit();
        edit.putString("accountList", AndroidUtils.GSON.toJson(sAccounts.values()));
        edit.apply();
    }

    /**
     * For each account whose source has an entry for tappSelector, that entry is collected as JSON
     * under the account's key.
     */
    public static Map<String, String> getSource(String tappSelector) {
        Map<String, String> result = new HashMap<>();
        if (sAccounts.size() != 0) {
            Object obj;
            Map<String, Object> source;
            for (Map.Entry<String, NewAccount> entry : sAccounts.entrySet()) {
                source = entry.getValue().getSource();
                if (source != null) {
                    obj = source.get(tappSelector);
                    if (obj != null) {
                        result.put(entry.getKey(), AndroidUtils.GSON.toJson(obj));
                    }
                }
            }
        }
        return result;
    }

    public static String getPresetTappJson() {
        return getStore().getString("presetTapp", "");
    }

    public static void putPresetTappJson(String json) {
        SharedPreferences.Editor edit = getStore().edit();
        edit.putString("presetTapp", json);
        edit.apply();
    }

    /**
     * 10分钟
     */
    private static final long NEED_UPDATA_TIME = 10 * 60 * 1000;

    /**
     * True when no refresh was ever stamped or the last one is more than ten minutes old: a stamp
     * from 5 minutes ago gives 300000 ms, under 600000, so false.
     */
    public static boolean checkNeedUpdataAccountInfo() {
        long lastTime = getStore().getLong("checkNeedUpdataAccountInfo", 0);
        long space = System.currentTimeMillis() - lastTime;
        return lastTime == 0 || space > NEED_UPDATA_TIME;
    }

    /**
     * Blocks the calling thread until every account's request has called back, since both
     * callbacks count down the latch and its count equals the number of keys.
     */
    public static synchronized Map<String, String> syncTaipAndGet(final boolean indexNaapNeedUpdata, final String tappSelector) {
        if (indexNaapNeedUpdata || checkNeedUpdataAccountInfo()) {
            final Set<String> taipSet = sAccounts.keySet();
            final CountDownLatch latch = new CountDownLatch(taipSet.size());
            for (String key : taipSet) {
                final NewAccount taipAccount = sAccounts.get(key);
                if (taipAccount == null) {
                    continue;
                }
                Taip.getAapWithCallback("http://172.31.238.116:8081/app/obtain", new TaipCallback<AapOut>() {
                    @Override
                    public void onResponse(AapOut response) {
                        String path = response.getTargetPath();
                        // An auth failure clears the source, a non-http path becomes the new
                        // source, and an http path leaves the source as it was.
                        if (response.getCode() == NetEvent.Code.AUTH_FAILED) {
                            taipAccount.updataSource("");
                        } else if (!path.startsWith("http")) {
                            taipAccount.updataSource(path);
                        }
                        ALog.d(TAG, "syncTaipAndGet succeed : " + path);
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, Throwable e) {
                        ALog.d(TAG, "syncTaipAndGet fail : " + errorMessage);
                        latch.countDown();
                    }
                });
            }

            try {
                // The time stamp and the account list are written only after every callback has
                // run; an interrupt skips both, so the next call refreshes again.
                latch.await();
                SharedPreferences.Editor edit = getStore().edit();
                edit.putLong("checkNeedUpdataAccountInfo", System.currentTimeMillis());
                edit.apply();
                syncAccountList();
            } catch (InterruptedException e) {
                ALog.e(TAG, "syncTaipAndGet fail.", e);
            }
        }
        return getSource(tappSelector);
    }

    /**
     * Empties memory only, so the next getAccountList reloads from the stored JSON;
     * clearLocalAccount also overwrites the stored list with the empty map.
     */
    public static void clearMemory() {
        sAccounts.clear();
    }

    public static void clearLocalAccount() {
        sAccounts.clear();
        syncAccountList();
    }
}
