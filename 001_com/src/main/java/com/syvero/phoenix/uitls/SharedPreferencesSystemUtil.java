/*
 * Caches welcome-page data and an old-version string per language in the private "msgseal_splash"
 * SharedPreferences file. A lazily created singleton opens the file with TAppManager's context.
 * The preferences and one shared editor are kept in static fields that every method uses, so
 * getInstance must come first.
 */
package com.syvero.phoenix.uitls;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvero.tutils.TAppManager;

public class SharedPreferencesSystemUtil {
    private static volatile SharedPreferencesSystemUtil uniqueInstance;
    private static SharedPreferences saveInfo;
    private static SharedPreferences.Editor saveEditor;
    private static final String SH_DATA_NAME = "msgseal_splash";

    private static final String WELCOME_PAGE_DATA = "welcome_page_data";

    private static final String OLD_VERSION = "old_version";

    private SharedPreferencesSystemUtil() {
    }

    public static SharedPreferencesSystemUtil getInstance() {
        if (uniqueInstance == null) {
            synchronized (SharedPreferencesSystemUtil.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new SharedPreferencesSystemUtil();
                    saveInfo = TAppManager.getContext()
                            .getSharedPreferences(SH_DATA_NAME, Context.MODE_PRIVATE);
                    saveEditor = saveInfo.edit();
                    saveEditor.apply();

                }
            }
        }
        return uniqueInstance;
    }

    public boolean saveWelcomePageData(String language, String data) {
        // The language is appended as a key suffix, e.g. language "en" gives
        // "welcome_page_data_en", so each language has its own entry. commit writes synchronously
        // and returns whether it succeeded.
        saveEditor.putString(WELCOME_PAGE_DATA + "_" + language, data);
        return saveEditor.commit();
    }

    public String getWelcomePageData(String language) {
        // Returns an empty string when nothing is stored for that language; getOldVersion follows
        // the same key and default rule.
        return saveInfo.getString(WELCOME_PAGE_DATA + "_" + language, "");

    }

    public boolean saveOldVersion(String language, String data) {
        saveEditor.putString(OLD_VERSION + "_" + language, data);
        return saveEditor.commit();
    }

    public String getOldVersion(String language) {
        return saveInfo.getString(OLD_VERSION + "_" + language, "");

    }
}
