/*
 * Calls notifyFinish from a worker thread and checks that onFinish does not run until the main
 * looper is idled. When it runs, it is on the main thread and gets url, id and pwd in that order.
 * The empty overrides only satisfy FileCallback's abstract methods.
 */
package com.calsatec.sdk.listener;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 文件服务在后台线程报告的结果，在主线程按 (url, id, pwd) 交给回调。
 */
@RunWith(RobolectricTestRunner.class)
public class FileCallbackTest {

    @Test
    public void finishFromBackgroundThreadArrivesOnMainThread() throws Exception {
        final List<String> got = new ArrayList<>();
        // A one-element array, so the anonymous callback can write a flag that the test reads
        // afterwards.
        final boolean[] onMain = new boolean[1];
        final FileCallback callback = new FileCallback() {
            @Override
            protected void onStart(String id) {
            }

            @Override
            protected void onProgress(int progress, String id) {
            }

            @Override
            protected void onFinish(String url, String id, String pwd) {
                // Recorded inside the callback, because the running thread is only known there.
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                got.add(url + "|" + id + "|" + pwd);
            }

            @Override
            protected void onFail(String id, int code, String msg) {
            }

            @Override
            protected void onCancel(String id) {
            }
        };
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.notifyFinish("cloud://f", "task-1", "k");
            }
        });
        worker.start();
        // join makes sure notifyFinish has returned. The empty list then shows that delivery was
        // posted to the main thread and not made directly.
        worker.join();
        assertTrue(got.isEmpty());

        // Runs the task that notifyFinish posted to the main looper.
        ShadowLooper.idleMainLooper();

        assertEquals("cloud://f|task-1|k", got.get(0));
        assertTrue(onMain[0]);
    }
}
