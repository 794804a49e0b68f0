/*
 * Runs the card module's picture flows in Robolectric with native graphics, so bitmaps are really
 * encoded and decoded. Pictures come from DeviceMediaStore and DeviceCamera; each flow starts a
 * screen from a host activity, and the test builds that screen from its intent and reads its
 * result. The camera test chains three steps: take a photo that comes back 100 wide, crop that
 * file to 60×40, then compress the crop; the last test checks that compressing an absent file
 * gives no value and one error.
 */
package com.syvero.card.router;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import com.calsatec.chat.ChatScreens;
import com.solbeto.router.Reject;
import com.syvero.card.router.bean.PhotoMouduleRouter;
import com.syvero.standin.DeviceCamera;
import com.syvero.standin.DeviceMediaStore;
import com.syvero.tcard.utils.CameraUtils;
import com.syvero.tcard.utils.CropImageActivity;
import com.syvero.tcard.utils.GetPhotoWay;
import com.syvero.tcard.utils.ImageUrlListBean;
import com.syvero.tcard.utils.Pictures;
import com.syvero.tcard.utils.TakePhotoActivity;
import com.syvero.toon.photo.gallery.GalleryActivity;
import com.syvero.vcard.RouteCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card module's picture tools as the avatar screens use them: pick from the gallery, take a
 * photo (camera stand-in), crop, compress.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRoutersTest {

    @After
    public void tearDown() {
        // Clears the camera picture so the next test does not pick up this one's.
        DeviceCamera.pointAt(null);
    }

    private static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Filled with one colour so the bitmap has content to encode.
        b.eraseColor(Color.BLUE);
        return b;
    }

    private static Intent result(Class<? extends Activity> cls, Activity host) {
        // Builds the screen from the host's next started intent and runs it through setup; the
        // screen must already have set RESULT_OK by then.
        Activity screen = Robolectric.buildActivity(cls, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void galleryReturnsThePickedPicture() throws Exception {
        DeviceMediaStore.savePicture(picture(50, 50), "a.jpg");
        File b = DeviceMediaStore.savePicture(picture(60, 60), "b.png");
        // b is made a second newer than a; the gallery is expected to list it first, at position
        // 0.
        b.setLastModified(System.currentTimeMillis() + 1000);
        Activity host = RouteCall.activity();
        new PhotoMouduleRouter().openGalleryActivity(host, null, true, 1, 1);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = ChatScreens.first(gallery.getWindow().getDecorView(), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the first cell sets the gallery's result, whose "PHOTOS" list holds the chosen
        // file's path.
        grid.performItemClick(null, 0, 0);
        List<String> photos = shadowOf(gallery).getResultIntent().getStringArrayListExtra("PHOTOS");
        assertEquals(b.getAbsolutePath(), photos.get(0));
    }

    @Test
    public void photoIsTakenCroppedAndCompressed() throws Exception {
        DeviceCamera.pointAt(picture(400, 300));
        Activity host = RouteCall.activity();
        GetPhotoWay.getInstance().takePhoto(host, true, 100, 100, 1, 2);
        ImageUrlListBean photos = (ImageUrlListBean) result(TakePhotoActivity.class, host).getExtras().get("imageUrlListBean");
        String photo = photos.getImageUrlBeans().get(0).getLocationUrl();
        // The 400×300 camera picture comes back 100 pixels wide.
        assertEquals(100, Pictures.decode(photo, null).getWidth());

        File cropped = new File(host.getCacheDir(), "crop.jpg");
        // Crops the taken file to 60×40 into crop.jpg in the cache directory.
        CameraUtils.getIntance().startPhotoZoom(new File(photo), Uri.fromFile(cropped), host.getCacheDir() + "/big",
                60, 40, host, 3);
        result(CropImageActivity.class, host);
        Bitmap crop = Pictures.decode(cropped.getPath(), null);
        assertEquals(60, crop.getWidth());
        assertEquals(40, crop.getHeight());

        // No reject callback is passed here, so the compression is expected to succeed and return
        // the new file's path.
        String compressed = (String) new ImageModuleRouter().compressBitmap(cropped.getPath()).getValue(null);
        assertTrue(new File(compressed).isFile());
    }

    @Test
    public void compressingAMissingFileIsRejected() {
        final List<Exception> errors = new ArrayList<>();
        Object value = new ImageModuleRouter().compressBitmap("/no/such.jpg").getValue(new Reject() {
            @Override
            public void call(Exception e) {
                errors.add(e);
            }
        });
        assertNull(value);
        // A missing file gives a null value and exactly one error to reject.
        assertEquals(1, errors.size());
    }
}
