/*
 * Tests the scanProvider routes. A QR code made by generateQRCodeDrawableWithLogo is decoded back
 * to its text, and ScanActivity returns, as its result, the text of the code DeviceCamera is
 * pointed at. Missing arguments, an empty URL and a blank image are handled: the first two give
 * errors, while the blank image resolves with no value. Text that is not a link makes
 * dealDecodeUrl answer false and show it in a toast.
 */
package com.syvero.toon.scan.provider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.solbeto.router.AndroidRouter;
import com.syvero.standin.DeviceCamera;
import com.syvero.toon.scan.view.ScanActivity;
import com.syvero.vcard.RouteCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * toon://scanProvider: QR codes made and read back through the router, the scanner returning what
 * the camera (stand-in) sees, and the rejected calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanProviderTest {

    /**
     * DeviceCamera's target is static, so it is cleared after each test so a code set in one test
     * cannot be seen by the next.
     */
    @After
    public void tearDown() {
        DeviceCamera.pointAt(null);
    }

    /**
     * Makes a square code with margin 2 through the router, fails the test on any route error, and
     * returns the drawable's bitmap.
     */
    private static Bitmap qr(String text, int size) {
        RouteCall made = RouteCall.call("scanProvider", "/generateQRCodeDrawableWithLogo",
                "url", text, "margin", 2, "width", size, "height", size);
        assertNull(made.error);
        return ((BitmapDrawable) made.value).getBitmap();
    }

    @Test
    public void generatedCodeIsReadBack() {
        Bitmap code = qr("amy@t.email", 300);
        // The bitmap must have the requested width, 300.
        assertEquals(300, code.getWidth());
        Map<String, Object> params = new HashMap<>();
        params.put("bitmap", code);
        // as MessageModel.decodeBitmap reads it: synchronously
        assertEquals("amy@t.email", AndroidRouter.open("toon", "scanProvider", "/decodeBitmap", params).getValue(null));
    }

    @Test
    public void scannerReturnsWhatTheCameraSees() {
        // The camera is aimed before the scanner starts, so the scanner sees this code at once.
        DeviceCamera.pointAt(qr("https://msgseal.example/app", 400));
        Activity host = RouteCall.activity();
        RouteCall.call("scanProvider", "/openScan", "activity", host, "backTitle", "返回", "message", "",
                "handleResult", 0, "requestCode", 7);
        // Robolectric records but does not launch started activities, so the scanner is built from
        // the recorded intent.
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, next).setup().get();
        // Idling the main looper lets the scan complete and the activity set its result and
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://msgseal.example/app",
                shadowOf(scanner).getResultIntent().getStringExtra(ScanActivity.EXTRA_SCAN_RESULT));
    }

    @Test
    public void faultsAreRejected() {
        // The errors expected here are: no bitmap, an empty URL, and openScan without an activity.
        assertNotNull(RouteCall.call("scanProvider", "/decodeBitmap").error);
        assertNotNull(RouteCall.call("scanProvider", "/generateQRCodeDrawable", "url", "").error);
        assertNotNull(RouteCall.call("scanProvider", "/openScan", "handleResult", 1).error);

        // A plain white 200×200 image has no code in it.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        RouteCall none = RouteCall.call("scanProvider", "/decodeBitmap", "bitmap", blank);
        // Finding no code is not an error: the call resolves with a null value.
        assertTrue(none.resolved);
        assertNull(none.value);

        RouteCall text = RouteCall.call("scanProvider", "/dealDecodeUrl", "activity", RouteCall.activity(),
                "scanMessage", "plain words", "notClose", true);
        // Plain text is not handled as a link: the route answers false and the text appears in the
        // latest toast.
        assertFalse((Boolean) text.value);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("plain words"));
    }
}
