/*
 * Drives SplashActivity launches against a local StartUpPicServer and checks the picture list
 * cached in preferences after each launch's background refresh. The tests check that new entries
 * are stored with their images downloaded into the cache folder, that expired entries and entries
 * the server drops are removed, and that the stored timestamp stays unchanged when the list
 * request fails. setUp prepares the device, clears the splash cache and starts the server on its
 * default port before each test, and tearDown stops it. A test that stops the server itself must
 * therefore start a new one before it returns. Each test seeds the cache, sets the server's list,
 * launches, then polls the cache with waitFor.
 */
package com.syvero.phoenix;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.syvero.phoenix.business.activity.SplashActivity;
import com.syvero.phoenix.business.bean.SplashPageOutputBean;
import com.syvero.phoenix.business.bean.SplashPageOutputListBean;
import com.syvero.standin.StartUpPicServer;
import com.syvero.tsplash.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.syvero.phoenix.StartTestSupport.*;
import static org.junit.Assert.*;

/**
 * SplashPresenter refreshes the start-up pictures from the server (the local stand-in,
 * reached through HTTP DNS for otm.temail.manage) in the background of each launch.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRefreshTest {
    /**
     * Publish windows are placed relative to now in whole days; for example, now - 2 * DAY to now
     * - DAY is a window that has already ended.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Holds the image files handed to the server; JUnit creates and deletes the folder around each
     * test.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    /**
     * Reassigned by a test that restarts the server, because tearDown stops whatever instance this
     * field holds.
     */
    private StartUpPicServer server;
    private long now;

    @Before
    public void setUp() throws Exception {
        device(true);
        // VERSION_CODE is stored as the guide version instead of "0", so the launch does not take
        // the first-launch path.
        resetSplash(VERSION_CODE);
        server = new StartUpPicServer(StartUpPicServer.DEFAULT_PORT).start();
        // Read once so that every publish window in a test is measured from the same instant.
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns as soon as the splash finishes, within 3 s; the refresh may still be running, so
     * callers wait on the cache afterwards.
     */
    private SplashActivity launchAndRefresh() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(waitFor(3000, splash::isFinishing));
        return splash;
    }

    /**
     * Linear search over the cached list; returns null when no entry has the id, which the tests
     * use to assert removal.
     */
    private static SplashPageOutputBean byId(SplashPageOutputListBean list, int id) {
        for (SplashPageOutputBean b : list.getPicList()) {
            if (b.getId() == id) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void newPictureIsStoredAndDownloadedExpiredIsPrunedAndTheNextLaunchShowsIt() throws Exception {
        // The expired picture's file sits in the real cache folder, so the test can check that
        // pruning deletes the file as well as the entry.
        File expired = image(new File(cacheDir(), "expired.png"), 0xff0000);
        saveCache("5", pic(9, 1, now - 2 * DAY, now - DAY, expired));
        File fresh = image(served.newFile("new.png"), 0x00ff00);
        // The server answers with timestamp "100" and one entry, id 1, whose window runs from
        // yesterday to tomorrow.
        server.setList("100", "[" + server.entry(1, 1, now - DAY, now + DAY, "new.png") + "]", fresh);

        launchAndRefresh();
        // Equal length shows that the download has finished writing, not just that the entry
        // exists.
        assertTrue(waitFor(5000, () -> {
            SplashPageOutputBean b = byId(cache(), 1);
            return b != null && new File(b.getPicLocalPath()).length() == fresh.length();
        }));
        SplashPageOutputListBean list = cache();
        assertEquals("100", list.getTimestamp());
        assertNull(byId(list, 9));
        assertFalse(expired.exists());
        // The downloaded image must land in the device's splash cache folder, not next to the
        // served file.
        assertEquals(cacheDir().getAbsolutePath(), new File(byId(list, 1).getPicLocalPath()).getParent());
        assertTrue(Arrays.equals(Files.readAllBytes(fresh.toPath()), Files.readAllBytes(new File(byId(list, 1).getPicLocalPath()).toPath())));
        String asked = server.getRequests().toString();
        // The request carried the previously cached timestamp "5"; the full request log is the
        // failure message.
        assertTrue(asked, asked.contains("timestamp=5") && asked.contains("systemType=android"));

        // A second launch reads the refreshed cache, so the ad view is visible.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.ll_welcome_page_ad).getVisibility());
        assertTrue(waitFor(3000, next::isFinishing));
    }

    @Test
    public void failedRequestOnlyPrunesExpiredPictures() throws Exception {
        // Stopped before launching so that the list request fails.
        server.stop();
        File expired = image(new File(cacheDir(), "expired.png"), 0xff0000);
        File current = image(new File(cacheDir(), "current.png"), 0x00ff00);
        saveCache("5", pic(9, 1, now - 2 * DAY, now - DAY, expired), pic(2, 1, now - DAY, now + DAY, current));
        launchAndRefresh();
        // Pruning still runs without a server answer; the deleted file marks that it has finished.
        assertTrue(waitFor(5000, () -> !expired.exists()));
        SplashPageOutputListBean list = cache();
        assertEquals(1, list.getPicList().size());
        assertNotNull(byId(list, 2));
        assertTrue(current.exists());
        assertEquals("5", list.getTimestamp());
        // Restarted because tearDown calls stop on this field.
        server = new StartUpPicServer(StartUpPicServer.DEFAULT_PORT).start();
    }

    @Test
    public void pictureTheServerStopsIsNoLongerShown() throws Exception {
        File stopped = image(new File(cacheDir(), "stopped.png"), 0xff0000);
        File kept = image(new File(cacheDir(), "kept.png"), 0x00ff00);
        // Both entries are valid now; the server then lists id 1 with status 2.
        saveCache("5", pic(1, 1, now - DAY, now + DAY, stopped), pic(2, 1, now - DAY, now + DAY, kept));
        server.setList("100", "[" + server.entry(1, 2, now - DAY, now + DAY, "one.png") + "]", image(served.newFile("one.png"), 0xff0000));
        // The launch still shows the red id 1 picture, read from the cache before the refresh.
        // getPixel returns ARGB, so 0xff0000 reads back as 0xffff0000.
        assertEquals(0xffff0000, shownPixel(launchAndRefresh()));
        assertTrue(waitFor(5000, () -> "100".equals(cache().getTimestamp())));
        // Once the refresh stores timestamp "100", the entry the server marked with status 2 is
        // gone.
        assertNull(byId(cache(), 1));
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next launch falls back to the remaining green picture.
        assertEquals(0xff00ff00, shownPixel(next));
        assertTrue(waitFor(3000, next::isFinishing));
    }

    @Test
    public void pictureTheServerCouldNotSendIsFetchedOnTheNextLaunch() throws Exception {
        File late = image(served.newFile("late.png"), 0x00ff00);
        String list = "[" + server.entry(1, 1, now - DAY, now + DAY, "late.png") + "]";
        // No file is given, so the list names late.png but its download is refused.
        server.setList("100", list);
        launchAndRefresh();
        assertTrue(waitFor(5000, () -> "100".equals(cache().getTimestamp())
                && server.getRequests().toString().contains("/pics/late.png")));
        Thread.sleep(200); // the refused download ends
        // Now the server has the file to send for the next launch.
        server.setList("100", list, late);
        launchAndRefresh();
        assertTrue(waitFor(5000, () -> new File(byId(cache(), 1).getPicLocalPath()).length() == late.length()));
    }

    /**
     * Reads the pixel at (1, 1) of the 4x4 test image; this needs the ad drawable to be a
     * BitmapDrawable, as it is for the PNG pictures used here.
     */
    private static int shownPixel(SplashActivity splash) {
        ImageView ad = splash.findViewById(R.id.ll_welcome_page_ad);
        return ((BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(1, 1);
    }
}
