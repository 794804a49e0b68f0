/*
 * Shared helpers for the phoenix tests. device prepares the Robolectric application. resetSplash,
 * saveCache and cache read and write the splash picture list as Gson JSON under the current
 * language. pic and image build cache entries and the image files they point at. waitFor polls a
 * condition while draining the main looper. The tests call device before the other helpers.
 */
package com.syvero.phoenix;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvero.phoenix.basic.constants.Constants;
import com.syvero.phoenix.business.bean.SplashPageOutputBean;
import com.syvero.phoenix.business.bean.SplashPageOutputListBean;
import com.syvero.phoenix.business.utils.SplashSPUtil;
import com.syvero.phoenix.uitls.SharedPreferencesSystemUtil;
import com.syvero.tdns.HttpDns;
import com.syvero.tutils.Multilingual.MultilingualUtil;
import com.syvero.tutils.TAppManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the start path: the device state a launch finds (storage mounted, permissions,
 * the DNS data TemailTask loads), the splash caches through the app's own preference classes, and
 * waiting while the main looper, timers and background threads run.
 */
public final class StartTestSupport {
    /**
     * The version string SplashRefreshTest stores as the guide version.
     */
    public static final String VERSION_CODE = "1901041333";

    /**
     * Static helpers only; no instances.
     */
    private StartTestSupport() {
    }

    /** Storage mounted, storage/phone permissions as given, HTTP DNS loaded as TemailTask does. */
    public static Application device(boolean grantStorage) {
        Application app = RuntimeEnvironment.getApplication();
        TAppManager.initApp(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With false, none of the three permissions is granted, so the app sees them as denied.
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
        // The domain is read from the manifest meta-data entry "dns_basic_domain".
        HttpDns.init(app, TAppManager.getStringMetaData("dns_basic_domain"));
        return app;
    }

    /** Clears the cached start-up pictures and sets the guide's stored version ("0" = first launch). */
    public static void resetSplash(String guideVersion) {
        // Both values are stored per language, so only the current language's entries are cleared.
        String lang = MultilingualUtil.currentLanguage();
        SharedPreferencesSystemUtil.getInstance().saveWelcomePageData(lang, "");
        SharedPreferencesSystemUtil.getInstance().saveOldVersion(lang, "");
        SplashSPUtil.getInstance(RuntimeEnvironment.getApplication()).saveVersionCode(guideVersion);
    }

    /**
     * Every local field comes from the file. For example, /c/a.png gives picLocalPath /c/a.png,
     * picLocalName a.png and localPath /c/, and is typed PNG because only a ".gif" name selects
     * GIF.
     */
    public static SplashPageOutputBean pic(int id, int status, long start, long end, File file) {
        SplashPageOutputBean bean = new SplashPageOutputBean();
        bean.setId(id);
        bean.setStatus(status);
        bean.setPublishStartTime(start);
        bean.setPublishEndTime(end);
        bean.setPicType(file.getName().endsWith(".gif") ? Constants.WELCOME_PAGE_GIF : Constants.WELCOME_PAGE_PNG);
        bean.setPicLocalPath(file.getAbsolutePath());
        bean.setPicLocalName(file.getName());
        bean.setLocalPath(file.getParent() + "/");
        return bean;
    }

    public static void saveCache(String timestamp, SplashPageOutputBean... pics) {
        SplashPageOutputListBean list = new SplashPageOutputListBean();
        list.setTimestamp(timestamp);
        // Copied into an ArrayList so that the list stays mutable.
        list.setPicList(new ArrayList<>(Arrays.asList(pics)));
        // Replaces whatever list is cached for the current language.
        SharedPreferencesSystemUtil.getInstance().saveWelcomePageData(MultilingualUtil.currentLanguage(), new Gson().toJson(list));
    }

    public static SplashPageOutputListBean cache() {
        String json = SharedPreferencesSystemUtil.getInstance().getWelcomePageData(MultilingualUtil.currentLanguage());
        return new Gson().fromJson(json, SplashPageOutputListBean.class);
    }

    /** The splash cache folder of this device. */
    public static File cacheDir() {
        // mkdirs has no effect if the folder already exists; callers get the folder either way.
        File dir = new File(Constants.getWelcomePageDataPath());
        dir.mkdirs();
        return dir;
    }

    /** Writes a 4x4 picture: PNG for one colour, an animated GIF (one frame per colour) for *.gif. */
    public static File image(File file, int... rgb) throws IOException {
        // Creates the parent folder so the write cannot fail on a missing folder.
        file.getParentFile().mkdirs();
        if (!file.getName().endsWith(".gif")) {
            // A PNG uses only the first colour; any other colours are ignored.
            ImageIO.write(solid(rgb[0]), "png", file);
            return file;
        }
        // Takes the first GIF writer ImageIO offers and writes one frame per colour in a single
        // sequence.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        // try-with-resources closes the stream even if a frame fails to write.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int c : rgb) {
                writer.writeToSequence(new IIOImage(solid(c), null, null), null);
            }
            writer.endWriteSequence();
        }
        return file;
    }

    private static BufferedImage solid(int rgb) {
        // TYPE_INT_RGB has no alpha channel, so every pixel reads back as fully opaque.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        // Color(int) takes the low 24 bits as RGB; for example, 0x00ff00 is pure green.
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 4, 4);
        g.dispose();
        return img;
    }

    /** Runs looper and real threads until the condition holds; false after timeoutMs. */
    public static boolean waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper, including callbacks that background threads
            // post back to it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The pause lets real threads make progress; a 3000 ms timeout allows roughly 150
            // polls.
            Thread.sleep(20);
        }
        // One last drain and check after the deadline, so a result that arrived during the final
        // pause still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
