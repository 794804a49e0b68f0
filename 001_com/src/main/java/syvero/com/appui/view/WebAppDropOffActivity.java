/*
 * Shows a screen for opening a web app. The title is taken from the intent's appName extra, or a
 * default string when the intent has no extras, and the drop image is tinted with the theme
 * colour. The back control finishes the activity.
 */
package syvero.com.appui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import appui.systoon.com.appui_project.R;

import com.syvero.tutils.ThemeConfigUtil;

import syvero.com.appui.view.base.BaseTitleActivity;

/**
 * 打开web应用界面
 */
public class WebAppDropOffActivity extends BaseTitleActivity {
    public static final String APP_NAME = "appName";
    ImageView dropView;
    RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp_dropoff);
        initTitle();
        rootView = (RelativeLayout) findViewById(R.id.root_app_dropoff);
        dropView = (ImageView) findViewById(R.id.img_web_drop);
        dropView.setColorFilter(ThemeConfigUtil.getThemeColor());
    }

    private void initTitle() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // This branch runs whenever extras exist, even without the APP_NAME key; in that case
            // the title passed on is null.
            String title = intent.getExtras().getString(APP_NAME);
            setTitleText(title);
        } else {
            setTitleText(getString(R.string.appui_open_web_app));
        }
        super.getTLeftBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
