/*
 * Tests ActionDispatcher, a shared singleton. bind links an action class to a view-state class and
 * a target. dispatch finds the view-state method whose @Action name equals the action's type and
 * runs it on the executor. Its promise result is posted to the main looper. There it goes first to
 * the target method annotated with the matching name, then to the target's resolve or reject.
 * Bindings and the executor stay on the singleton between tests, so tearDown removes them. The
 * static fields of TestState let tests watch the instances the dispatcher creates.
 */
package com.calsatec.common.archframework.avs;

import android.os.Looper;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.annotations.ActionReject;
import com.calsatec.common.archframework.annotations.ActionResolve;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The action bus: binding, routing by name, main-thread delivery, unbind and dropping.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {

    /**
     * Runs the handler on the calling thread, so dispatch runs the handler before it returns;
     * delivery to the target still waits for the main looper.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final ActionDispatcher bus = ActionDispatcher.getInstance();

    @After
    public void tearDown() {
        // These calls clear what the tests leave on the singleton so that no later test sees it.
        bus.unBind(TestAction.class);
        bus.unBind(OtherAction.class);
        bus.setExecutor(null);
    }

    @Test
    public void handlerRunsOffMainAndResultReachesTargetOnMain() throws Exception {
        Target target = new Target();
        bus.bind(TestAction.class, TestState.class, target);
        // The latch is static and an earlier test may already have counted it down, so it is
        // replaced before dispatch.
        TestState.ran = new CountDownLatch(1);

        bus.dispatch(new TestAction("TestAction_count", null));
        assertTrue(TestState.ran.await(5, TimeUnit.SECONDS));
        assertFalse(TestState.handlerOnMain);
        // The result is posted to the main looper and not yet run, so the target has seen nothing.
        assertTrue(target.names.isEmpty());

        // Idling the main looper runs the posted delivery.
        shadowOf(Looper.getMainLooper()).idle();
        // the nameless resolve carries the action's own name, to the annotated method first
        assertEquals("[@TestAction_count=1, resolve:TestAction_count]", target.names.toString());
        assertTrue(target.onMain);
    }

    @Test
    public void oneViewStatePerBindingAndRoutingByName() {
        bus.setExecutor(DIRECT);
        Target target = new Target();
        bus.bind(TestAction.class, TestState.class, target);
        // Binding the same target twice keeps one view-state: the count goes 1 then 2, and each
        // result is delivered once, not twice.
        bus.bind(TestAction.class, TestState.class, target);

        bus.dispatch(new TestAction("TestAction_count", null));
        bus.dispatch(new TestAction("TestAction_count", null));
        // The handler rejects under "TestAction_fail_named" with 7 and "bad". The annotated failed
        // method gets code 7 and "bad", then reject gets that same name and 7, not the action's
        // type.
        bus.dispatch(new TestAction("TestAction_fail", null));
        shadowOf(Looper.getMainLooper()).idle();

        // the same view-state counted both; a named resolve/reject reaches the matching methods
        assertEquals("[@TestAction_count=1, resolve:TestAction_count, @TestAction_count=2, "
                + "resolve:TestAction_count, @fail:7:bad, reject:TestAction_fail_named:7]", target.names.toString());

        Target other = new Target();
        // A new target gets a new TestState, so its count starts again at 1.
        bus.bind(TestAction.class, TestState.class, other);
        bus.dispatch(new TestAction("TestAction_count", null));
        shadowOf(Looper.getMainLooper()).idle();
        // a second binding has its own view-state and gets the delivery
        assertEquals("[@TestAction_count=1, resolve:TestAction_count]", other.names.toString());
        // lastState is the view-state instance that the handler put in the bundle under "state".
        assertNotSame(target.lastState, other.lastState);
    }

    @Test
    public void unbindStopsPendingDeliveryAndCleansUp() {
        bus.setExecutor(DIRECT);
        Target target = new Target();
        bus.bind(TestAction.class, TestState.class, target);
        bus.dispatch(new TestAction("TestAction_count", null));

        // With DIRECT the handler has already run, but unbinding before the looper idles drops the
        // posted delivery and calls cleanUp on the view-state.
        bus.unBind(TestAction.class, target);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(target.names.isEmpty());
        assertTrue(TestState.created.cleaned);
    }

    @Test
    public void unboundOrUnhandledActionsAreDropped() {
        bus.setExecutor(DIRECT);
        // OtherAction has no binding and null is no action at all; the dispatcher must drop both
        // without throwing.
        bus.dispatch(new OtherAction());
        bus.dispatch(null);

        Target target = new Target();
        bus.bind(TestAction.class, TestState.class, target);
        LightBundle payload = new LightBundle();
        // No @Action method has this type, so nothing reaches the target and the payload stays
        // empty.
        bus.dispatch(new TestAction("TestAction_no_handler", payload));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(target.names.isEmpty());
        assertEquals(0, payload.size());
    }

    public static class TestAction extends AbstractAction {
        TestAction(String type, LightBundle payload) {
            super(type, payload);
        }
    }

    public static class OtherAction extends AbstractAction {
        OtherAction() {
            super("OtherAction_x", new LightBundle());
        }
    }

    public static class TestState extends AbstractViewState {
        static volatile CountDownLatch ran = new CountDownLatch(1);
        static volatile boolean handlerOnMain = true;
        static volatile TestState created;
        int count;
        boolean cleaned;

        public TestState() {
            created = this;
        }

        @Action("TestAction_count")
        public void count(LightBundle payload, ActionPromise promise) {
            // Records whether the handler ran on the main thread, which the first test expects to
            // be false.
            handlerOnMain = Looper.myLooper() == Looper.getMainLooper();
            LightBundle result = new LightBundle();
            // The increment comes first, so the first dispatch reports 1.
            result.putValue("count", ++count);
            result.putValue("state", this);
            promise.resolve(result);
            // The latch is counted down only after resolve, so a test that waits on it knows the
            // result has been handed to the promise.
            ran.countDown();
        }

        @Action("TestAction_fail")
        public void fail(LightBundle payload, ActionPromise promise) {
            promise.reject("TestAction_fail_named", 7, "bad");
        }

        @Override
        public void cleanUp() {
            cleaned = true;
        }
    }

    public static class Target implements Promise {
        final List<String> names = new ArrayList<>();
        boolean onMain;
        TestState lastState;

        @ActionResolve("TestAction_count")
        public void counted(LightBundle args) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            lastState = args.getValue("state");
            // -1 shows up if the bundle has no "count".
            names.add("@TestAction_count=" + args.getInt("count", -1));
        }

        @ActionReject("TestAction_fail_named")
        public void failed(int code, String msg) {
            names.add("@fail:" + code + ":" + msg);
        }

        @Override
        public void resolve(String action, LightBundle args) {
            names.add("resolve:" + action);
        }

        @Override
        public void reject(String action, int code, String message) {
            names.add("reject:" + action + ":" + code);
        }
    }
}
