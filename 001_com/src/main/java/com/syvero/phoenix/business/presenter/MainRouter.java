/*
 * Opens the main screen through the router, using a URL read from the splash JSON config and
 * falling back to a default route when the key is absent. The calling activity is finished once
 * the route resolves.
 */
package com.syvero.phoenix.business.presenter;

import android.app.Activity;

import com.prinoren.core.LegoConfigService;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Resolve;

import java.util.HashMap;

public class MainRouter {
    // splash配置中打开主页url的key
    private static final String KEY_OPEN_URL = "openUrl";

    public void openMain(final Activity activity) {
        String openUrl = LegoConfigService.getJsonLoader("/com_syvero_tsplash/splash.json").getString(KEY_OPEN_URL, "toon://splash/displayCompletion");
        HashMap<String, Object> params = new HashMap<>();
        // The activity is passed along so that the target route can use it.
        params.put("activity", activity);
        AndroidRouter.open(openUrl, params).call(new Resolve<Object>() {
            @Override
            public void call(Object o) {
                // The activity is finished only in this callback, so the splash stays open until
                // the router resolves.
                activity.finish();
            }
        });
    }
}
