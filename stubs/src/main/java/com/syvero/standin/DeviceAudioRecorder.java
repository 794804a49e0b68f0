package com.syvero.standin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the device's microphone with the AMR encoder behind MediaRecorder. Recording starts
 * with {@link #start(File)} and ends with {@link #stop()}; what is written is what a quiet room
 * gives: an AMR-NB file ("#!AMR\n") with one NO_DATA frame per 20 ms recorded (at least one).
 */
public final class DeviceAudioRecorder extends DeviceRecorder {

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    private static final int NO_DATA_FRAME = 0x7C;
    private static final long FRAME_MILLIS = 20;

    /**
     * Stops and writes the recording; false when nothing was recording or the file cannot be
     * written.
     */
    public synchronized boolean stop() {
        File file = finish();
        if (file == null) {
            return false;
        }
        long frames = Math.max(1, elapsed() / FRAME_MILLIS);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(AMR_HEADER);
            for (long i = 0; i < frames; i++) {
                out.write(NO_DATA_FRAME);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
