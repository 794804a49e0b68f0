/*
 * Router target for settings screens. Three methods open their fragments directly through
 * Screens.open. The rest go through openPage, which builds a bundle holding an asset html path and
 * a localized title for TmailPolicyFragment. Only openPage checks its activity.
 */
package com.syvero.tsetting.provider;

import android.app.Activity;
import android.os.Bundle;

import com.calsatec.register.TmailPolicyFragment;
import com.email.t.message.R;
import com.solbeto.router.interfaces.IRouter;
import com.syvero.tsetting.view.AboutFragment;
import com.syvero.tsetting.view.FontSizeFragment;
import com.syvero.tsetting.view.LanguageFragment;
import com.syvero.vcard.utils.Screens;

/**
 * 设置模块（toon://tsettingProvider）：关于、字号、语言三个设置页，以及新功能介绍和各协议页
 * （应用内的 html 页面 assets/tsetting/*.html，用 TmailPolicyFragment 显示）。
 */
public class TSettingProvider implements IRouter {

    /**
     * Prefix to which openPage appends the page file name to form the full asset path.
     */
    static final String PAGE_BASE = "file:///android_asset/tsetting/";

    public void openAboutTemail(Activity activity) {
        Screens.open(activity, AboutFragment.class, null, -1);
    }

    public void openFontSize(Activity activity) {
        Screens.open(activity, FontSizeFragment.class, null, -1);
    }

    public void openMutiLang(Activity activity) {
        Screens.open(activity, LanguageFragment.class, null, -1);
    }

    public void openNewFeature(Activity activity) {
        openPage(activity, "new_features.html", R.string.tsetting_new_features);
    }

    public void openTemailProtocol(Activity activity) {
        openPage(activity, "user_agreement.html", R.string.tsetting_user_agreement);
    }

    public void openPrivacyAgreement(Activity activity) {
        openPage(activity, "privacy.html", R.string.tsetting_privacy);
    }

    public void openGroupAgreement(Activity activity) {
        openPage(activity, "group_agreement.html", R.string.tsetting_group_agreement);
    }

    public void openTcloudSaveProtocol(Activity activity) {
        openPage(activity, "tcloud_save.html", R.string.tsetting_tcloud_save);
    }

    public void openTcloudUseProtocol(Activity activity) {
        openPage(activity, "tcloud_use.html", R.string.tsetting_tcloud_use);
    }

    private static void openPage(Activity activity, String page, int title) {
        if (activity == null) {
            // Fails fast and names the page, since the title must be read from the activity's
            // resources.
            throw new IllegalArgumentException("an activity is required to open " + page);
        }
        Bundle args = new Bundle();
        args.putString(TmailPolicyFragment.POLICY_PATH, PAGE_BASE + page);
        // The title is resolved now through the activity, so it follows whatever language is
        // active when the page opens.
        args.putString(TmailPolicyFragment.TITLE, activity.getString(title));
        Screens.open(activity, TmailPolicyFragment.class, args, -1);
    }
}
