/*
 * Keeps card-module data in one private SharedPreferences file, fetched afresh on each call
 * through prefs, which throws IllegalStateException while no app context is available. Tags are
 * stored as one string set of card ids, remarks as one string per card id, and the user binding as
 * two strings. The module id and RSA private key are generated on first request and persisted, and
 * the two read-modify-write methods are synchronized on the class so concurrent callers do not
 * interleave their updates.
 */
package com.syvero.tcard.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.syvero.tutils.TAppManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * 名片模块自己的本地数据（偏好文件 "tcard_store"）：标记过的名片、给别人名片的备注、
 * 绑定的用户，以及名片模块的标识与私钥（备份用）。
 */
public final class CardStore {

    private static final String PREFS = "tcard_store";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_REMARK = "remark_";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_PRIVATE_KEY = "private_key";

    private CardStore() {
    }

    private static SharedPreferences prefs() {
        Context context = TAppManager.getContext();
        if (context == null) {
            throw new IllegalStateException("the app is not initialised");
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized boolean setTagged(long cardId, boolean tagged) {
        // The set returned by SharedPreferences must not be modified, so it is copied first; the
        // add or remove result tells whether anything changed.
        Set<String> tags = new HashSet<>(prefs().getStringSet(KEY_TAGS, new HashSet<String>()));
        boolean changed = tagged ? tags.add(String.valueOf(cardId)) : tags.remove(String.valueOf(cardId));
        prefs().edit().putStringSet(KEY_TAGS, tags).apply();
        return changed;
    }

    static boolean isTagged(long cardId) {
        return prefs().getStringSet(KEY_TAGS, new HashSet<String>()).contains(String.valueOf(cardId));
    }

    public static void setRemark(long cardId, String remark) {
        // Null is stored as an empty string, and getRemark also returns an empty string for
        // unknown ids, so the two cases look the same to readers.
        prefs().edit().putString(KEY_REMARK + cardId, remark == null ? "" : remark).apply();
    }

    public static String getRemark(long cardId) {
        return prefs().getString(KEY_REMARK + cardId, "");
    }

    static void bindUser(String userId, String userToken) {
        prefs().edit().putString(KEY_USER_ID, userId).putString(KEY_USER_TOKEN, userToken).apply();
    }

    static String getUserId() {
        return prefs().getString(KEY_USER_ID, "");
    }

    /**
     * 名片模块的标识（一个正数）与 RSA 私钥（Base64 PKCS#8），第一次取时生成并保存。
     */
    static synchronized Object[] getModuleKey() throws NoSuchAlgorithmException {
        SharedPreferences prefs = prefs();
        long id = prefs.getLong(KEY_MODULE_ID, 0);
        String key = prefs.getString(KEY_PRIVATE_KEY, null);
        // Either value missing regenerates both, so the id and key are always replaced together.
        if (id <= 0 || key == null) {
            // Masking clears the sign bit, the modulo keeps the value below 10^12, and +1 gives
            // the range 1 to 1,000,000,000,000, which passes the id > 0 check above; a masked
            // value of 5 yields id 6.
            id = (new SecureRandom().nextLong() & Long.MAX_VALUE) % 1000000000000L + 1;
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            key = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so a later call finds the stored pair.
            prefs.edit().putLong(KEY_MODULE_ID, id).putString(KEY_PRIVATE_KEY, key).apply();
        }
        return new Object[]{id, key};
    }
}
