/*
 * Help screen that shows the web page named by the "url" argument in a WebView. The standard
 * navigation bar is hidden in favour of the layout's own back image. A loading dialog is shown
 * before the page loads and dismissed when the WebViewClient reports the page finished. The
 * WebView is destroyed along with the fragment's view.
 */
package com.calsatec.register;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.email.t.message.R;
import com.syvero.toon.view.navigationBar.NavigationBuilder;
import com.calsatec.common.BaseTitleFragment;

/**
 * 帮助
 */

public class AddNewTemailHelpFragment extends BaseTitleFragment {

    private WebView register_temail_help;
    private String url;
    private ImageView img_back;

    @Override
    protected NavigationBuilder onCreateNavigationBarByBuilder(NavigationBuilder navigationBuilder) {
        return navigationBuilder;
    }

    @Override
    public void initDataFromFront() {
        super.initDataFromFront();
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateContentView() {
        // Hidden because the help layout draws its own back button.
        mNavigationBar.setVisibility(View.GONE);
        View helpView = View.inflate(getContext(), R.layout.fragment_get_add_temail_help, null);
        register_temail_help = (WebView) helpView.findViewById(R.id.register_temail_help);
        img_back = (ImageView) helpView.findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        initWebView();
        return helpView;
    }

    private void initWebView() {
        WebSettings settings = register_temail_help.getSettings();
        settings.setTextSize(WebSettings.TextSize.LARGER);
        // The dialog stays up until onPageFinished; the client is set before loadUrl so that
        // callback reaches it.
        showLoadingDialog(true);
        settings.setJavaScriptEnabled(true);
        // A zoom of 100 keeps text at 100 percent.
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);//设置广泛视窗
        register_temail_help.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });
        register_temail_help.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the WebView after the view hierarchy is torn down; it must not be used after
        // this.
        register_temail_help.destroy();
    }
}
