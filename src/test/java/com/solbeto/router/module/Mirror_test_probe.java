/*
 * Maps the probe module's paths to ProbeProvider methods for the router. For each path it stores
 * the reflected Method under path + "_METHOD" and the comma-separated parameter names under path +
 * "_AGRS", and invoke hands the path, the parameters, the provider instance and this map to
 * ModuleDelegater. The names in each "_AGRS" entry follow the method's parameters in order, with
 * "promise" in the VPromise slot. ProbeProvider keeps the calling thread and the held promise tag
 * in static fields that the router tests read back.
 */
package com.solbeto.router.module;

import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.VPromise;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

/**
 * Test-only module test://probe, written like the first commit's mirrors, over ProbeProvider.
 */
public final class Mirror_test_probe implements IMirror {

    /**
     * One provider instance serves every call through this mirror; Class.newInstance needs
     * ProbeProvider's public no-argument constructor.
     */
    private final Object original = ProbeProvider.class.newInstance();
    private final HashMap mapping = new HashMap();

    public Mirror_test_probe() throws Exception {
        mapping.put("/echo_METHOD", original.getClass().getMethod("echo", String.class, int.class, VPromise.class));
        mapping.put("/echo_AGRS", "text,count,promise");
        mapping.put("/sum_METHOD", original.getClass().getMethod("sum", int.class, long.class));
        mapping.put("/sum_AGRS", "a,b");
        mapping.put("/fail_METHOD", original.getClass().getMethod("fail", String.class, VPromise.class));
        mapping.put("/fail_AGRS", "why,promise");
        mapping.put("/boom_METHOD", original.getClass().getMethod("boom"));
        // An empty name string goes with a method that takes no parameters.
        mapping.put("/boom_AGRS", "");
        mapping.put("/ping_METHOD", original.getClass().getMethod("ping"));
        mapping.put("/ping_AGRS", "");
        mapping.put("/hold_METHOD", original.getClass().getMethod("hold", VPromise.class));
        mapping.put("/hold_AGRS", "promise");
    }

    public void invoke(String path, ParamsWrapper params) throws Exception {
        ModuleDelegater.invoke(path, params, original, mapping);
    }

    /** The provider behind test://probe. */
    public static class ProbeProvider {
        /**
         * Volatile because echo may write these on a worker thread while the test thread reads
         * them.
         */
        public static volatile Thread lastThread;
        public static volatile String heldTag;

        public void echo(String text, int count, VPromise promise) {
            lastThread = Thread.currentThread();
            promise.resolve(text + count);
        }

        public long sum(int a, long b) {
            // int a is widened to long before the add, so 2 and 3 give 5L.
            return a + b;
        }

        public void fail(String why, VPromise promise) {
            promise.reject(new IllegalStateException(why));
        }

        public void boom() {
            throw new IllegalArgumentException("boom");
        }

        public void ping() {
        }

        public void hold(VPromise promise) {
            // Leaves the promise unsettled on purpose, so the router keeps it findable by this
            // tag.
            heldTag = promise.getTag();
        }
    }
}
