/*
 * Samples one thread's stack repeatedly into a static, insertion-ordered set of frame strings, and
 * gives the collected frames to a reader on request. Timing comes from AbstractSampler, which is
 * given the interval and calls doSample. Both doSample and getThreadStackEntries lock the same
 * static set, so a sample and a read never overlap, and every instance shares that set. A read
 * empties the set and returns the frames only when one of them matches a listed package prefix;
 * otherwise it returns null.
 */
package com.monitor.blockcanary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @描述: Stack Sampler 定时对指定线程的Stack信息进行采集
 */
public class StackSampler extends AbstractSampler {

    /**
     * A LinkedHashSet keeps first-insertion order and ignores repeated frame strings, so frames
     * shared by successive samples appear once. The 625 is only an initial capacity, not a limit.
     */
    private static final LinkedHashSet<String> sStackSet            = new LinkedHashSet<>(625);
    private static final int                   DEFAULT_MAX_ENTRY_COUNT = 625;

    /**
     * This flag is set during doSample's scan and stays set until stop clears it.
     */
    private AtomicBoolean nextNeedDelete = new AtomicBoolean(false);

    private Thread mCurrentThread;

    /**
     * The frame string this class treats as the bottom of a stack.
     */
    private static final String ANCHOR = "com.android.internal.os.ZygoteInit.main";

    public StackSampler(Thread thread, long sampleIntervalMillis) {
        super(sampleIntervalMillis);
        mCurrentThread = thread;
    }

    public ArrayList<String> getThreadStackEntries(long startTime, long endTime) {
        synchronized (sStackSet) {
            ArrayList<String> result = new ArrayList<>();
            boolean isContain = false;
            for (String anStack : sStackSet) {
                // Once one frame matches, isContain stays true. Every frame is still copied, so
                // the result holds the whole set, not just the matching frames.
                if (!isContain && (anStack.contains("com.syvero")
                        || anStack.contains("com.solbeto")
                        || anStack.contains("com.toon")
                        || anStack.contains("com.sensorsdata")
                        || anStack.contains("org.sqlite"))) {
                    isContain = true;
                }

                result.add(anStack);
            }

            // The set is emptied whether or not a frame matched, so each read consumes what was
            // sampled before it.
            sStackSet.clear();
            if (isContain) {
                // 把栈底锚点移到末尾
                if (result.get(0).contains(ANCHOR)) {
                    result.add(result.remove(0));
                }

                return result;
            } else {
                sStackSet.clear();
                return null;
            }
        }
    }

    @Override
    protected void doSample() {

        synchronized (sStackSet) {
            // 遇到锚点后, 删除其后的旧栈信息
            Iterator<String> iterator = sStackSet.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (nextNeedDelete.get() && !next.contains(ANCHOR)) {

                    if (nextNeedDelete.get()) {
                        iterator.remove();
                    }
                } else {
                    nextNeedDelete.set(true);
                }
            }
            // getStackTrace lists the innermost frame first, so a new frame is added to the set in
            // that order.
            StackTraceElement[] stackTrace = mCurrentThread.getStackTrace();
            for (StackTraceElement anStackTrace : stackTrace) {
                // A frame already in the set keeps its earlier position instead of being appended
                // again.
                sStackSet.add(anStackTrace.toString());
            }
        }

    }

    @Override
    public void stop() {
        super.stop();
        // Clearing the flag after stopping means the next run's first scan starts with pruning off
        // again.
        nextNeedDelete.set(false);
    }
}
