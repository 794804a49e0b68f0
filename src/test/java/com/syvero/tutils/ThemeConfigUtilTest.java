/*
 * Checks under Robolectric that theme colours and tinted drawables are found by skin key, with
 * fallbacks for unknown keys, and that a resource id captured under one skin state is reported as
 * changed once the skin is loaded again. setUp passes the Robolectric application to TAppManager
 * before each test, so every lookup starts from the same application.
 */
package com.syvero.tutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.syvero.tskin.provider.SkinProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TAppManager.initApp(app);
    }

    @Test
    public void colourIsLookedUpByNameWithFallbacks() {
        assertEquals(0xFF222222, ThemeConfigUtil.getColor("text_main_color"));
        assertEquals(0xFF1AA260, ThemeUtil.getColor("mainColor"));
        // An unknown key is expected to give DEFAULT_COLOR. The two-argument form is expected to
        // fall back to the given colour resource, which is resolved here through ContextCompat for
        // the comparison.
        assertEquals(ThemeConfigUtil.DEFAULT_COLOR, ThemeConfigUtil.getColor("no_such_skin_key"));
        assertEquals(ContextCompat.getColor(app, android.R.color.holo_red_dark),
                ThemeConfigUtil.getColor("no_such_skin_key", android.R.color.holo_red_dark));
        assertNotNull(ThemeConfigUtil.getDrawableWithColor("operation_up", "choose_icon_color"));
        // For an unknown drawable name the lookup is expected to return null rather than throw.
        assertNull(ThemeConfigUtil.getDrawableWithColor("no_such_drawable", "choose_icon_color"));
    }

    @Test
    public void aScreenColouredWhileNoSkinWasLoadedRecoloursAfterLogin() {
        SkinProvider provider = new SkinProvider();
        provider.loginInitSkin(app);
        // The id read at each skin state works as a marker of what a screen was coloured with.
        // After logging in again, the id read after logout must count as a change, and the one
        // read during the first login must not.
        String shownWhileLoggedIn = ThemeConfigUtil.getCurrentResId();
        provider.exitCleanSkin(app);
        String shownAfterLogout = ThemeConfigUtil.getCurrentResId();
        provider.loginInitSkin(app);
        assertTrue(ThemeConfigUtil.isSkinChange(shownAfterLogout));
        assertFalse(ThemeConfigUtil.isSkinChange(shownWhileLoggedIn));
    }
}
