package com.syvero.standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the device's camera (the camera hardware behind the QR scanner, and the system camera
 * app that takes a photo). What the lens is pointed at is a picture given with {@link #pointAt}
 * (a user holding a QR code or a scene in front of the phone); with nothing given the camera sees a
 * plain grey scene. {@link #capture()} gives the current frame (the scanner's preview), and
 * {@link #takePicture(File)} saves it as a JPEG photo, as the camera app does.
 */
public final class DeviceCamera {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static volatile Bitmap sScene;

    private DeviceCamera() {
    }

    /**
     * Points the camera at a picture; null points it at nothing in particular.
     */
    public static void pointAt(Bitmap scene) {
        sScene = scene;
    }

    /**
     * The frame the camera sees now (a copy).
     */
    public static Bitmap capture() {
        Bitmap scene = sScene;
        if (scene != null) {
            return scene.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap grey = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        return grey;
    }

    /**
     * Takes a photo into file (JPEG); false when it cannot be written.
     */
    public static boolean takePicture(File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return capture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
