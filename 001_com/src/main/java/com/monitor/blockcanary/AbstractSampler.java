/*
 * Subclasses supply doSample, and start and stop switch a self-rescheduling Runnable on one
 * background HandlerThread shared by all samplers. The atomic flag makes repeated start or stop
 * calls no-ops. The Runnable reposts itself only while the flag is set, so a sample already
 * running when stop is called finishes but is not repeated.
 */
package com.monitor.blockcanary;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时采样器：start 后在后台线程每隔 sampleInterval 毫秒调用一次 {@link #doSample()}，直到 stop。
 * （BlockCanary 的同名类只在其包内可见，这里是本包的实现。）
 */
public abstract class AbstractSampler {

    private static final int DEFAULT_SAMPLE_INTERVAL = 300;
    private static Handler sTimerHandler;

    protected final AtomicBoolean mShouldSample = new AtomicBoolean(false);
    protected final long mSampleInterval;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doSample();
            if (mShouldSample.get()) {
                timer().postDelayed(mRunnable, mSampleInterval);
            }
        }
    };

    public AbstractSampler(long sampleInterval) {
        // An interval of 0 becomes 300 ms; negative values are kept as given.
        mSampleInterval = sampleInterval == 0 ? DEFAULT_SAMPLE_INTERVAL : sampleInterval;
    }

    public void start() {
        if (mShouldSample.getAndSet(true)) {
            return;
        }
        // Clearing any pending run first keeps at most one scheduled sample per sampler.
        timer().removeCallbacks(mRunnable);
        timer().postDelayed(mRunnable, mSampleInterval);
    }

    public void stop() {
        if (!mShouldSample.getAndSet(false)) {
            return;
        }
        timer().removeCallbacks(mRunnable);
    }

    protected abstract void doSample();

    private static synchronized Handler timer() {
        if (sTimerHandler == null) {
            HandlerThread thread = new HandlerThread("monitor-sampler");
            thread.start();
            sTimerHandler = new Handler(thread.getLooper());
        }
        return sTimerHandler;
    }
}
