package com.syvero.standin;

import android.os.SystemClock;

import java.io.File;

/**
 * STAND-IN part shared by the device's recorders ({@link DeviceAudioRecorder}, {@link DeviceVideoRecorder}):
 * a recording runs from {@link #start(File)} until the recorder's stop takes it with {@link #finish()}.
 */
abstract class DeviceRecorder {

    private File mFile;
    private long mStartedAt;

    /**
     * Starts recording into file. False when a recording is already running.
     */
    public synchronized boolean start(File file) {
        if (mFile != null || file == null) {
            return false;
        }
        mFile = file;
        mStartedAt = SystemClock.elapsedRealtime();
        return true;
    }

    public synchronized boolean isRecording() {
        return mFile != null;
    }

    /**
     * Ends the running recording: its file, or null when nothing was recording.
     */
    protected synchronized File finish() {
        File file = mFile;
        mFile = null;
        return file;
    }

    /**
     * Milliseconds from the start of the last recording until now.
     */
    protected long elapsed() {
        return SystemClock.elapsedRealtime() - mStartedAt;
    }
}
