package com.syvero.phoenix;

import android.app.Activity;
import android.content.Intent;

import com.syvero.phoenix.business.presenter.MainRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.syvero.phoenix.StartTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: MainRouter opens the config's openUrl, toon://splash/displayCompletion
 * (Mirror_toon_splash -> SplashProvider), which opens the next screen and resolves; the caller
 * then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashToMainTest {

    @Test
    public void displayCompletionOpensTheNextScreenAndTheCallerCloses() throws Exception {
        device(true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new MainRouter().openMain(caller);
        assertTrue(waitFor(3000, caller::isFinishing));
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotNull(next);
        // the screen it opens is one the manifest declares
        assertNotNull(caller.getPackageManager().resolveActivity(next, 0));
    }
}
