/*
 * Exercises AndroidRouter through the probe module, collecting every resolved value and every
 * rejection in per-test lists through the shared resolve and reject callbacks. Routes are opened
 * from a URL string or from scheme, module and path with a parameter map, then run with call or
 * read with getValue. The tests cover name matching, query expansion, typed reads, failure paths,
 * thread hopping and promise lookup by tag.
 */
package com.solbeto.router;

import android.os.Looper;

import com.solbeto.router.interfaces.TypeCase;
import com.solbeto.router.module.Mirror_test_probe.ProbeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.syvero.vcard.RouteCall.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The router's rules, through the test-only module test://probe (Mirror_test_probe).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidRouterTest {

    /**
     * JUnit builds a new instance for each test, so these lists start empty every time and index 0
     * is that test's first outcome.
     */
    private final List<Object> resolved = new ArrayList<>();
    private final List<Exception> rejected = new ArrayList<>();
    private final Resolve<Object> resolve = new Resolve<Object>() {
        @Override
        public void call(Object value) {
            resolved.add(value);
        }
    };
    private final Reject reject = new Reject() {
        @Override
        public void call(Exception e) {
            rejected.add(e);
        }
    };

    @Test
    public void caseInsensitiveRouteFillsArgumentsByNameAndMissingPrimitiveIsZero() {
        // Module and path differ in case from "probe" and "/echo"; count is not given, so echo
        // gets 0 and resolves "a" + 0 = "a0".
        AndroidRouter.open("test://PROBE/Echo", params("text", "a")).call(resolve, reject);

        assertEquals("a0", resolved.get(0));
        assertTrue(rejected.isEmpty());
    }

    @Test
    public void paramsJsonInTheQueryIsExpanded() {
        // The params value is a JSON object: its count "2" arrives as int 2, and the quoted "&"
        // stays inside text instead of splitting the query, giving "x&y2".
        AndroidRouter.open("test://probe/echo?params={\"text\":\"x&y\",\"count\":\"2\"}").call(resolve, reject);

        assertEquals("x&y2", resolved.get(0));
    }

    @Test
    public void returnValueOrVoidWithoutPromiseResolvesCallAndGetValue() {
        // a is an Integer and b a String, while sum takes int and long, so the router converts
        // both and 2 + 3 gives 5L.
        Map<String, Object> ab = params("a", 2, "b", "3");
        AndroidRouter.open("test", "probe", "/sum", ab).call(resolve);
        // ping returns void and takes no promise, so resolve is still called, with null, the
        // second expected entry.
        AndroidRouter.open("test://probe/ping").call(resolve);
        Long typed = AndroidRouter.open("test", "probe", "/sum", ab).getValue(new TypeCase<Long>() {}, reject);
        // Asking for a String where sum yields a Long gives null and passes a ClassCastException
        // to reject.
        String wrong = AndroidRouter.open("test", "probe", "/sum", ab).getValue(new TypeCase<String>() {}, reject);

        assertEquals(Arrays.asList(5L, null), resolved);
        assertEquals(Long.valueOf(5), typed);
        assertNull(wrong);
        assertTrue(rejected.get(0) instanceof ClassCastException);
    }

    @Test
    public void providerRejectAndProviderExceptionReachReject() {
        // fail rejects its promise with the message "no", which arrives unchanged; boom throws
        // instead, and that IllegalArgumentException arrives as the cause.
        AndroidRouter.open("test://probe/fail", params("why", "no")).call(resolve, reject);
        AndroidRouter.open("test://probe/boom").call(resolve, reject);

        assertTrue(resolved.isEmpty());
        assertEquals("no", rejected.get(0).getMessage());
        assertTrue(rejected.get(1).getCause() instanceof IllegalArgumentException);
    }

    @Test
    public void missingModulePathOrUrlRejectsWithoutThrowing() {
        AndroidRouter.open("toon://noSuchModule/open").call(resolve, reject);
        AndroidRouter.open("test", "probe", "/noSuchPath").call(resolve, reject);
        AndroidRouter.open("not a route").call(resolve, reject);
        // These two calls pass no reject callback; they must return quietly, so only the three
        // calls above add to rejected.
        AndroidRouter.open("toon://noSuchModule/open").call();
        Object value = AndroidRouter.open("test://probe/noSuchPath").getValue();

        assertNull(value);
        assertTrue(resolved.isEmpty());
        assertEquals(3, rejected.size());
        // An unknown module shows up as a ClassNotFoundException cause and an unknown path as
        // NoSuchMethodException; the malformed URL's cause is not checked.
        assertTrue(rejected.get(0).getCause() instanceof ClassNotFoundException);
        assertTrue(rejected.get(1).getCause() instanceof NoSuchMethodException);
    }

    @Test
    public void subThreadCallReturnsOnMainThread() throws InterruptedException {
        final Thread[] deliveredOn = new Thread[1];
        AndroidRouter.open("test://probe/echo", params("text", "t", "count", 1))
                .callOnSubThread().returnOnMainThread()
                .call(new Resolve<String>() {
                    @Override
                    public void call(String value) {
                        deliveredOn[0] = Thread.currentThread();
                    }
                });
        // Polls up to 500 × 10 ms = 5 s, idling the main looper each round so a delivery posted
        // there can run.
        for (int i = 0; i < 500 && deliveredOn[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertSame(Looper.getMainLooper().getThread(), deliveredOn[0]);
        // lastThread is written inside echo itself, so this shows the provider ran off the main
        // thread while the result came back on it.
        assertNotSame(Looper.getMainLooper().getThread(), ProbeProvider.lastThread);
    }

    @Test
    public void taggedPromiseIsFoundUntilSettled() {
        AndroidRouter.open("test://probe/hold").call(resolve, reject);
        // hold stores its promise's tag and neither resolves nor rejects it, so the promise stays
        // pending and findable.
        String tag = ProbeProvider.heldTag;
        AndroidRouter.findPromiseByTag(tag).resolve("picked");

        assertEquals("picked", resolved.get(0));
        // Once resolved, the promise is no longer found under its tag.
        assertNull(AndroidRouter.findPromiseByTag(tag));
    }
}
