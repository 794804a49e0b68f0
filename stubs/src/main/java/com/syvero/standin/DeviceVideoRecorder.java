package com.syvero.standin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the device's video recorder (camera + microphone + the hardware encoder behind
 * MediaRecorder). Recording starts with {@link #start(File)} and ends with {@link #stop()}; the
 * "video" written is what {@link DeviceCamera} sees, as Motion-JPEG: one JPEG frame per started
 * second of recording (at least one), one after another in the file. {@link #stop()} tells the
 * length in whole seconds (at least 1) and the frame size, as a recorder's metadata would.
 */
public final class DeviceVideoRecorder extends DeviceRecorder {

    /**
     * What a finished recording is: its file, length (seconds) and frame size.
     */
    public static final class Result {
        public final File file;
        public final int seconds;
        public final int width;
        public final int height;

        Result(File file, int seconds, int width, int height) {
            this.file = file;
            this.seconds = seconds;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Stops and writes the recording; null when nothing was recording or the file cannot be
     * written.
     */
    public synchronized Result stop() {
        File file = finish();
        if (file == null) {
            return null;
        }
        int seconds = (int) Math.max(1, (elapsed() + 999) / 1000);
        Bitmap frame = DeviceCamera.capture();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < seconds; i++) {
                jpeg.writeTo(out);
            }
        } catch (IOException e) {
            return null;
        }
        return new Result(file, seconds, frame.getWidth(), frame.getHeight());
    }
}
