/*
 * Hosts MineFragment in a FrameLayout built in code, and on a real finish calls AppManager's
 * finishAllActivity.
 */
package syvero.com.appui.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import syvero.com.appui.util.AppManager;

/**
 * 应用中心首页：独立承载 {@link MineFragment}（toon://tnwebappui/apphome 打开）。
 * 关闭时一并关闭从这里打开的应用库页面。
 */
public class AppHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.custom);
        setContentView(container);
        // Only on first creation: after recreation the fragment manager restores MineFragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.custom, new MineFragment())
                    .commitNow();
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change, so
        // rotating does not close the other screens.
        if (isFinishing()) {
            AppManager.getAppManager().finishAllActivity();
        }
        super.onDestroy();
    }
}
