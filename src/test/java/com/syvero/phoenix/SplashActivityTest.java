/*
 * Launches SplashActivity under different stored states and checks which of its views show, how
 * long it stays, where it goes next and what it does to stored data. resetSplash sets up the
 * splash's stored state before each launch, and saveCache stores a picture list whose entries
 * carry time windows and image files. The tests cover a first launch leading to the guide, a
 * refused permission, a cached still picture and a cached GIF shown for their lengths, and a
 * version change clearing the cache.
 */
package com.syvero.phoenix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.syvero.phoenix.business.activity.GuideActivity;
import com.syvero.phoenix.business.activity.SplashActivity;
import com.syvero.phoenix.business.utils.SplashSPUtil;
import com.syvero.tsplash.R;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.phoenix.uitls.SharedPreferencesSystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.syvero.phoenix.StartTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash, and a version change clearing the start-up picture cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private SplashActivity launch() {
        // Runs the splash through create, start and resume, so its start-up logic has run by the
        // time it is returned.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static boolean shown(SplashActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstLaunchShowsConfiguredBackgroundAndDefaultPageThenTheGuide() throws Exception {
        device(true);
        // Starting from "0" rather than VERSION_CODE makes this a first launch; the last assertion
        // checks the splash stored VERSION_CODE afterwards.
        resetSplash("0");
        SplashActivity splash = launch();
        // splash.json ships welcomeType 2: background and logo
        assertTrue(shown(splash, R.id.iv_welcome_page_bg));
        assertTrue(shown(splash, R.id.iv_welcome_page_logo));
        assertTrue(shown(splash, R.id.ll_welcome_page_df));
        assertFalse(shown(splash, R.id.ll_welcome_page_ad));
        assertTrue(waitFor(3000, splash::isFinishing));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A first launch goes on to GuideActivity instead of the main route.
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VERSION_CODE, SplashSPUtil.getInstance(splash).getVersionCode());
    }

    @Test
    public void refusedStoragePermissionShowsTheToastAndCloses() {
        device(false);
        resetSplash(VERSION_CODE);
        SplashActivity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The splash is expected to ask for several permissions, with storage at index 1.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        // Storage at index 1 is denied, which is enough to trigger the toast and close the splash
        // even though the third is granted.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // Runs the main-looper work the permission result left, so the toast is up before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(splash.getString(R.string.splash_phone_storage_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cachedPictureWhoseWindowContainsNowIsShownForOneSecondThenTheMainRoute() throws Exception {
        device(true);
        resetSplash(VERSION_CODE);
        long now = System.currentTimeMillis();
        File old = image(new File(cacheDir(), "old.png"), 0xff0000);
        File current = image(new File(cacheDir(), "current.png"), 0x00ff00);
        // The first window ended a day ago and the second spans now, so only current.png may be
        // shown.
        saveCache("1", pic(1, 1, now - 2 * DAY, now - DAY, old), pic(2, 1, now - DAY, now + DAY, current));
        long start = System.currentTimeMillis();
        SplashActivity splash = launch();
        ImageView ad = splash.findViewById(R.id.ll_welcome_page_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertFalse(shown(splash, R.id.ll_welcome_page_df));
        Bitmap shownBitmap = ((BitmapDrawable) ad.getDrawable()).getBitmap();
        assertEquals(4, shownBitmap.getWidth());
        // MainRouter opens toon://splash/displayCompletion and the splash closes once it resolves
        assertTrue(waitFor(3000, splash::isFinishing));
        // The picture must stay for at least 1000 ms before the splash finishes.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void cachedGifPlaysForTwoAndAHalfSeconds() throws Exception {
        device(true);
        resetSplash(VERSION_CODE);
        long now = System.currentTimeMillis();
        // A two-frame GIF: red first, then blue.
        File gif = image(new File(cacheDir(), "anim.gif"), 0xff0000, 0x0000ff);
        saveCache("1", pic(1, 1, now - DAY, now + DAY, gif));
        long start = System.currentTimeMillis();
        SplashActivity splash = launch();
        ImageView gifView = splash.findViewById(R.id.ll_welcome_page_gif);
        assertEquals(View.VISIBLE, gifView.getVisibility());
        Bitmap frame = ((BitmapDrawable) gifView.getDrawable()).getBitmap();
        assertEquals(0xffff0000, frame.getPixel(1, 1));
        // the second frame follows after the first frame's delay (100 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The same Bitmap object now holds blue, so the GIF view draws each new frame into one
        // bitmap.
        assertEquals(0xff0000ff, frame.getPixel(1, 1));
        assertTrue(waitFor(4000, splash::isFinishing));
        // The GIF keeps the splash open at least 2500 ms, longer than the 1000 ms for a still
        // picture.
        assertTrue(System.currentTimeMillis() - start >= 2500);
    }

    @Test
    public void newAppVersionClearsThePictureCache() throws Exception {
        device(true);
        resetSplash(VERSION_CODE);
        String lang = MultilingualUtil.currentLanguage();
        long now = System.currentTimeMillis();
        File current = image(new File(cacheDir(), "current.png"), 0x00ff00);
        saveCache("1", pic(1, 1, now - DAY, now + DAY, current));
        // Stores an older version for the current language so this launch counts as a version
        // change.
        SharedPreferencesSystemUtil.getInstance().saveOldVersion(lang, "0.9.0");
        SplashActivity splash = launch();
        // The change deletes the cached file, empties the stored picture list and records the
        // installed versionName, so the default page shows.
        assertFalse(current.exists());
        assertEquals("", SharedPreferencesSystemUtil.getInstance().getWelcomePageData(lang));
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(splash.getPackageName(), 0).versionName, SharedPreferencesSystemUtil.getInstance().getOldVersion(lang));
        assertTrue(shown(splash, R.id.ll_welcome_page_df));
        assertTrue(waitFor(3000, splash::isFinishing));
    }
}
