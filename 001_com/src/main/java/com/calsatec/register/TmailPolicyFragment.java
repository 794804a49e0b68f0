/*
 * Shows a policy page in a WebView under a back-and-title navigation bar. Arguments can give the
 * page URL under POLICY_PATH and a replacement title under TITLE. Both are read in
 * initDataFromFront and applied in onViewCreated. That step depends on the builder kept by
 * onCreateNavigationBarByBuilder to set the title again.
 */
package com.calsatec.register;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.INavigationBarBackListener;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.common.BaseTitleFragment;

/**
 * Shows the services policy of tMail.
 */
public class TmailPolicyFragment extends BaseTitleFragment {
    public static final String POLICY_PATH = "policy_path";
    public static final String TITLE = "title";
    /**
     * Kept so onViewCreated can change the title and re-initialise the bar.
     */
    NavigationBuilder navigationBuilder;
    private String urlPolicy;
    private String title;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        this.navigationBuilder = navigationBuilder;
        // Falls back to a fresh builder when the base class passes null.
        if (this.navigationBuilder == null) {
            this.navigationBuilder = new NavigationBuilder();
        }
        this.navigationBuilder.setType(NavigationBuilder.TYPE_BACK_TITLE)
                .setTitle(getString(R.string.tmail_service_policy))
                .setNavigationBarListener(new INavigationBarBackListener() {
                    @Override
                    public void onBackClick() {
                        // Guards against the fragment no longer being attached when back is
                        // tapped.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
        return this.navigationBuilder;
    }

    @Override
    public View onCreateContentView() {
        return View.inflate(getContext(), R.layout.fragment_tmail_policy, null);
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Both values default to "", so missing keys leave the default title and load no page.
            urlPolicy = bundle.getString(POLICY_PATH, "");
            title = bundle.getString(TITLE, "");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //更新标题
        if (navigationBuilder != null && !TextUtils.isEmpty(title)) {
            navigationBuilder.setTitle(title);
            mNavigationBar.init(navigationBuilder);
        }
        WebView webView = view.findViewById(R.id.web_policy_content);

        WebSettings webSetting = webView.getSettings();
        // Fixes text scaling at 100 percent.
        webSetting.setTextZoom(100);

        webSetting.setJavaScriptEnabled(false);

        // With an empty URL the WebView stays blank.
        if (!TextUtils.isEmpty(urlPolicy)) {
            webView.loadUrl(urlPolicy);
        }

    }
}
