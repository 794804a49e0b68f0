/*
 * Resolves the app language from the saved preference, falling back to the system locale, and
 * writes the matching Locale into two resource configurations: the Activity's and its application
 * context's. Only "zh" maps to simplified Chinese; every other value maps to English.
 */
package com.syvero.tutils.Multilingual;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.syvero.tutils.SPUtils;

import java.util.Locale;

/**
 * 应用语言：当前语言为用户在设置里保存的语言（SPUtils 键 "multilingual_language"），
 * 没有保存过则跟随系统，中文系统为 "zh"，其他为 "en"。
 */
public class MultilingualUtil {

    public static final String KEY_LANGUAGE = "multilingual_language";

    public static String currentLanguage() {
        String saved = SPUtils.getInstance().getString(KEY_LANGUAGE);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        // Example: a system locale of zh-TW has language "zh", so the result is "zh", while "ja"
        // gives "en".
        return Locale.getDefault().getLanguage().startsWith("zh") ? "zh" : "en";
    }

    /**
     * 把当前语言应用到应用与该 Activity 的资源配置上。
     */
    @SuppressWarnings("deprecation")
    public static void initLanguage(Activity activity) {
        if (activity == null) {
            return;
        }
        // Any saved value other than "zh", for example "fr", ends as Locale.ENGLISH.
        Locale locale = "zh".equals(currentLanguage()) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        apply(activity.getResources(), locale);
        // The application resources are updated too, so text loaded through the application
        // context uses the same locale as the Activity.
        apply(activity.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
