/*
 * Keeps two kinds of flags in one private SharedPreferences file: a single imported flag and one
 * findable flag per temail, all reached through prefs(). Writes use apply(), so they show up in
 * memory at once and reach the file later.
 */
package com.syvero.tcontact.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvero.tutils.TAppManager;

/**
 * 联系人模块自己的本地设置（偏好文件 "tcontact_store"）：是否导入过手机通讯录、各 temail 能否被
 * 手机号找到。
 */
final class ContactStore {

    private static final String PREFS = "tcontact_store";
    private static final String KEY_IMPORTED = "imported";
    /**
     * Joined with the temail to make one key per temail, e.g. temail t1 gives the key findable_t1.
     */
    private static final String KEY_FINDABLE = "findable_";

    private ContactStore() {
    }

    /**
     * Throws IllegalStateException when called before the app context is available, and every
     * accessor below goes through here.
     */
    private static SharedPreferences prefs() {
        Context context = TAppManager.getContext();
        if (context == null) {
            throw new IllegalStateException("the app is not initialised");
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean isImported() {
        return prefs().getBoolean(KEY_IMPORTED, false);
    }

    static void setImported() {
        prefs().edit().putBoolean(KEY_IMPORTED, true).apply();
    }

    static boolean isFindable(String temail) {
        // A temail that was never set reads as true.
        return prefs().getBoolean(KEY_FINDABLE + temail, true);
    }

    static void setFindable(String temail, boolean findable) {
        prefs().edit().putBoolean(KEY_FINDABLE + temail, findable).apply();
    }
}
