/*
 * Tests ToonImageLoader.displayImage on a fresh ImageView with one config. In that config the
 * loading, empty-uri and failure placeholders are distinct colours, both caches are off and the
 * format is ".webp". The tests load three sources: a PNG written to a temporary file, a PNG served
 * by a JDK HttpServer on a random local port, and a file that does not exist. Because decoding
 * happens off the main thread, the tests repeatedly idle the main looper and sleep until the view
 * shows a bitmap or the listener reports failure. They then check the size, the Accept header
 * sent, or the placeholder colour.
 */
package com.syvero.toon.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syvero.tutils.TAppManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ToonImageLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ImageView view;
    /**
     * Caching is off in memory and on disk, so no bitmap is expected to carry over between tests.
     * The ".webp" format is what the HTTP test expects in the Accept header.
     */
    private final ToonDisplayImageConfig config = new ToonDisplayImageConfig.Builder()
            .showImageOnLoading(android.R.color.holo_blue_dark)
            .showImageForEmptyUri(android.R.color.holo_green_dark)
            .showImageOnFail(android.R.color.holo_red_dark)
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .setFormat(".webp")
            .build();

    @Before
    public void setUp() {
        // The application is handed to TAppManager before any load.
        TAppManager.initApp(RuntimeEnvironment.getApplication());
        view = new ImageView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void localFileShowsTheLoadingPlaceholderThenThePicture() throws Exception {
        File file = tmp.newFile("a.png");
        // A 7×5 image lets width and height be told apart, and differs from the 3×4 HTTP image.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", file);

        ToonImageLoader.getInstance().displayImage("file://" + file.getPath(), view, config);
        // Checked before any idling, so the loading colour must be set synchronously by
        // displayImage.
        assertColour(android.R.color.holo_blue_dark, view.getDrawable());
        Bitmap shown = awaitBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());
    }

    @Test
    public void httpPictureIsDownloadedAskingForTheConfiguredFormat() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        final AtomicReference<String> accept = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records the Accept header of the request, then answers 200 with the exact PNG
                // length.
                accept.set(exchange.getRequestHeaders().getFirst("Accept"));
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";
            ToonImageLoader.getInstance().displayImage(url, view, config);
            assertEquals(4, awaitBitmap().getHeight());
            // On failure the message shows the header actually sent.
            assertTrue(accept.get(), accept.get().startsWith("image/webp"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void missingFileShowsTheFailPlaceholderAndTellsTheListener() throws Exception {
        final AtomicReference<String> failed = new AtomicReference<>();
        // The file is never created, so this URI must fail.
        String uri = "file://" + new File(tmp.getRoot(), "none.png").getPath();
        ToonImageLoader.getInstance().displayImage(uri, view, config, new ToonImageLoaderListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View v) {
                failed.set(imageUri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
            }
        });
        // Polls up to 250 times at 20 ms (about five seconds), idling the main looper each round
        // so a failure callback posted there can run.
        for (int i = 0; i < 250 && failed.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(uri, failed.get());
        // After the failure the view must show the failure colour, not the loading one.
        assertColour(android.R.color.holo_red_dark, view.getDrawable());
    }

    /**
     * Idles the main looper before each check so a bitmap posted to it gets set. It then sleeps 20
     * ms, allowing up to 250 rounds (about five seconds), and fails with the drawable still shown.
     */
    private Bitmap awaitBitmap() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("picture not shown, drawable: " + view.getDrawable());
    }

    /**
     * Compares the colour value resolved from the resource, since a ColorDrawable holds the colour
     * itself and not its resource id.
     */
    private static void assertColour(int colourRes, Drawable drawable) {
        assertTrue(String.valueOf(drawable), drawable instanceof ColorDrawable);
        assertEquals(RuntimeEnvironment.getApplication().getColor(colourRes), ((ColorDrawable) drawable).getColor());
    }
}
