/*
 * Checks TaskDispatcher's three scheduling promises. exec runs work on a thread other than the
 * main looper's. postIOThread runs tasks one at a time in the order they were posted.
 * postMainDelayed fires on the main looper only once the full delay has passed. The first two wait
 * on latches with a five-second bound; the third advances Robolectric's paused main looper by
 * hand.
 */
package com.syvero.tdispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

    @Test
    public void execRunsOffTheMainThread() throws Exception {
        final AtomicReference<Thread> ran = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                ran.set(Thread.currentThread());
                done.countDown();
            }
        });
        // The five-second bound turns a task that never runs into a failure rather than a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), ran.get());
    }

    @Test
    public void ioTasksRunOneAfterAnotherInOrder() throws Exception {
        // The list is synchronized because the worker thread adds to it while the test thread
        // later reads it.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            TaskDispatcher.postIOThread(new Runnable() {
                @Override
                public void run() {
                    order.add(n);
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            // Twenty tasks posted from one thread must come back as 0 to 19 exactly, which only
            // holds if they run serially in FIFO order.
            assertEquals(Integer.valueOf(i), order.get(i));
        }
    }

    @Test
    public void postMainDelayedRunsOnTheMainLooperAfterTheDelay() {
        final AtomicReference<Thread> ran = new AtomicReference<>();
        TaskDispatcher.postMainDelayed(new Runnable() {
            @Override
            public void run() {
                ran.set(Thread.currentThread());
            }
        }, 300);
        // At 299 ms of the 300 ms delay the task must not have run; one more millisecond makes it
        // run on the main looper's thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(ran.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Looper.getMainLooper().getThread(), ran.get());
    }
}
