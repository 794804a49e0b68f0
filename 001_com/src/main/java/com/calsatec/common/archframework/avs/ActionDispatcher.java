/*
 * Routes actions to per-receiver ViewState objects and sends their results back. bind creates a
 * ViewState for a receiver, and dispatch picks the newest binding for the action's class or a
 * superclass, then runs the matching @Action method through that binding's serial queue on the
 * executor. Handlers answer through an ActionPromise, which calls deliverResolve or deliverReject;
 * these post to the main thread and drop the result if the binding was closed by then. Reflection
 * lookups are cached per class in four maps. Binding lists are guarded by the dispatcher's own
 * lock, and each cache map is guarded by its own lock.
 */
package com.calsatec.common.archframework.avs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsatec.common.archframework.annotations.Action;
import com.calsatec.common.archframework.annotations.ActionReject;
import com.calsatec.common.archframework.annotations.ActionResolve;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 动作总线（Action / ViewState）。
 * <ul>
 * <li>{@link #bind}：界面把某个 Action 类绑定到一个 ViewState 类和自己（结果接收者），
 * 每个绑定创建并保留一个 ViewState 实例；</li>
 * <li>{@link #dispatch}：按动作的类找到最近的绑定，在后台线程调用 ViewState 中 {@code @Action}
 * 值等于动作名的方法，参数为 (LightBundle, ActionPromise)；同一绑定的动作按派发顺序逐个执行；
 * 没有绑定或没有对应方法的动作被丢弃；</li>
 * <li>处理方法通过 ActionPromise 按名字 resolve/reject，结果在主线程送到接收者
 * （先是同名的 {@code @ActionResolve/@ActionReject} 方法，再是 resolve/reject），
 * 接收者解绑后不再送达。</li>
 * </ul>
 */
public final class ActionDispatcher {

    private static final String TAG = "ActionDispatcher";

    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile ActionDispatcher sInstance;

    /** Action 类 -> 绑定（按绑定先后排列，派发给最后一个）。 */
    private final Map<Class<?>, List<Binding>> mBindings = new HashMap<>();
    /**
     * State class to action name to handler, built once per class on first dispatch.
     */
    private final Map<Class<?>, Map<String, Method>> mActionMethods = new HashMap<>();
    private final Map<Class<?>, Map<String, List<Method>>> mResolveMethods = new HashMap<>();
    private final Map<Class<?>, Map<String, List<Method>>> mRejectMethods = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool of daemon threads named avs-1, avs-2 and so on; daemon threads do not keep the
     * process alive.
     */
    private final ExecutorService mDefaultExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "avs-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Volatile so a swap in setExecutor is seen by queues scheduling on other threads.
     */
    private volatile Executor mExecutor = mDefaultExecutor;

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (ActionDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new ActionDispatcher();
                }
            }
        }
        return sInstance;
    }

    /**
     * 换掉执行处理方法的线程池（null 恢复默认）。测试中可传入同步执行器。
     */
    void setExecutor(Executor executor) {
        mExecutor = executor != null ? executor : mDefaultExecutor;
    }

    /**
     * 绑定。同一接收者重复绑定同一 Action 类和 ViewState 类时保留原来的绑定（及其 ViewState）；
     * ViewState 类不同则替换。
     */
    public void bind(Class<? extends AbstractAction> actionClass,
                     Class<? extends AbstractViewState> stateClass, Promise target) {
        if (actionClass == null || stateClass == null) {
            // The receiver may be null; such a binding runs handlers, but its results are never
            // delivered.
            throw new IllegalArgumentException("bind: action class and view-state class are required");
        }
        synchronized (this) {
            List<Binding> list = mBindings.get(actionClass);
            if (list == null) {
                list = new ArrayList<>();
                mBindings.put(actionClass, list);
            }
            for (Iterator<Binding> it = list.iterator(); it.hasNext(); ) {
                Binding old = it.next();
                // Receivers are compared by identity, not equals.
                if (old.target == target) {
                    // Exact class match; a subclass of the current ViewState class still counts as
                    // different and replaces the binding.
                    if (old.state.getClass() == stateClass) {
                        return;
                    }
                    it.remove();
                    // The replaced binding is closed so its ViewState is cleaned up and its
                    // pending results are dropped.
                    old.close();
                }
            }
            // A ViewState that cannot be built throws IllegalArgumentException here, and no
            // binding is added.
            list.add(new Binding(newState(stateClass), target));
        }
    }

    /**
     * 解除该接收者对此 Action 类的绑定：其 ViewState 被 cleanUp，尚未送达的结果不再送达。
     */
    public void unBind(Class<? extends AbstractAction> actionClass, Promise target) {
        // Bindings are collected under the lock and closed after it, so cleanUp code runs without
        // holding the dispatcher lock.
        List<Binding> removed = new ArrayList<>();
        synchronized (this) {
            List<Binding> list = mBindings.get(actionClass);
            if (list == null) {
                return;
            }
            for (Iterator<Binding> it = list.iterator(); it.hasNext(); ) {
                Binding binding = it.next();
                if (binding.target == target) {
                    it.remove();
                    removed.add(binding);
                }
            }
            // The empty list is dropped so findBinding can move on to superclasses.
            if (list.isEmpty()) {
                mBindings.remove(actionClass);
            }
        }
        for (Binding binding : removed) {
            binding.close();
        }
    }

    /**
     * 解除此 Action 类的全部绑定。
     */
    public void unBind(Class<? extends AbstractAction> actionClass) {
        List<Binding> removed;
        synchronized (this) {
            // Only bindings keyed exactly by this class are removed; bindings on its superclasses
            // stay.
            removed = mBindings.remove(actionClass);
        }
        if (removed != null) {
            for (Binding binding : removed) {
                binding.close();
            }
        }
    }

    /**
     * 派发动作：在后台线程调用绑定的 ViewState 中处理该动作名的方法。没有绑定或没有处理方法时丢弃。
     * 可在任何线程调用。
     */
    public void dispatch(final AbstractAction action) {
        if (action == null) {
            return;
        }
        // Picked once at dispatch time; unbinding afterwards still lets this queued task run, but
        // its results are not delivered.
        final Binding binding = findBinding(action.getClass());
        if (binding == null) {
            Log.d(TAG, "no binding, dropped: " + action);
            return;
        }
        // An unknown type is dropped here, before anything is queued.
        final Method method = actionMethod(binding.state.getClass(), action.getType());
        if (method == null) {
            Log.d(TAG, "no @Action handler in " + binding.state.getClass().getSimpleName() + ", dropped: " + action);
            return;
        }
        binding.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh promise per action carries this binding and the action's type as the
                // default result name.
                ActionPromise promise = new ActionPromise(ActionDispatcher.this, binding, action.getType());
                try {
                    // Static handlers are called without an instance.
                    method.invoke(Modifier.isStatic(method.getModifiers()) ? null : binding.state,
                            action.getPayload(), promise);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "handler of " + action + " failed", e.getCause());
                } catch (Exception e) {
                    Log.e(TAG, "cannot call handler of " + action, e);
                }
            }
        });
    }

    void deliverResolve(final Binding binding, final String name, final LightBundle args) {
        // Posted to the main thread, so results arrive in posting order relative to other posts
        // from the same thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when it is posted, so a result resolved before
                // unBind but delivered after it is dropped.
                if (!binding.active || binding.target == null) {
                    return;
                }
                // Annotated methods run first, then the receiver's resolve; an exception thrown by
                // one of them stops the rest.
                for (Method method : targetMethods(mResolveMethods, binding.target.getClass(), name)) {
                    invokeOnTarget(method, binding.target, args);
                }
                binding.target.resolve(name, args);
            }
        });
    }

    void deliverReject(final Binding binding, final String name, final int code, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!binding.active || binding.target == null) {
                    return;
                }
                // The same order holds for rejects: @ActionReject methods, then reject.
                for (Method method : targetMethods(mRejectMethods, binding.target.getClass(), name)) {
                    invokeOnTarget(method, binding.target, code, message);
                }
                binding.target.reject(name, code, message);
            }
        });
    }

    private synchronized Binding findBinding(Class<?> actionClass) {
        // Walks up from the runtime class. For example, with B extends A and only A bound,
        // dispatching a B checks B, finds nothing, then returns A's binding. The walk stops before
        // AbstractAction.
        for (Class<?> c = actionClass; c != null && c != AbstractAction.class; c = c.getSuperclass()) {
            List<Binding> list = mBindings.get(c);
            if (list != null && !list.isEmpty()) {
                // The most recently added binding wins.
                return list.get(list.size() - 1);
            }
        }
        return null;
    }

    private static AbstractViewState newState(Class<? extends AbstractViewState> stateClass) {
        try {
            // Only a no-argument constructor is used; setAccessible lets private ones work too.
            java.lang.reflect.Constructor<? extends AbstractViewState> constructor = stateClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + stateClass.getName(), e);
        }
    }

    private Method actionMethod(Class<?> stateClass, String type) {
        Map<String, Method> methods;
        synchronized (mActionMethods) {
            methods = mActionMethods.get(stateClass);
            if (methods == null) {
                methods = new HashMap<>();
                for (Class<?> c = stateClass; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        Action a = m.getAnnotation(Action.class);
                        // Subclasses are scanned first and the first method seen for a name is
                        // kept, so a subclass handler hides a superclass handler with the same
                        // value.
                        if (a == null || methods.containsKey(a.value())) {
                            continue;
                        }
                        // Parameter types must match exactly, in order; a subtype does not count.
                        if (hasParams(m, LightBundle.class, ActionPromise.class)) {
                            m.setAccessible(true);
                            methods.put(a.value(), m);
                        } else {
                            Log.w(TAG, "@Action method with wrong parameters ignored: " + m);
                        }
                    }
                }
                mActionMethods.put(stateClass, methods);
            }
        }
        return methods.get(type);
    }

    private List<Method> targetMethods(Map<Class<?>, Map<String, List<Method>>> cache,
                                       Class<?> targetClass, String name) {
        Map<String, List<Method>> methods;
        synchronized (cache) {
            methods = cache.get(targetClass);
            if (methods == null) {
                // Which annotation to read is decided by which cache map was passed in.
                boolean resolve = cache == mResolveMethods;
                methods = new HashMap<>();
                for (Class<?> c = targetClass; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        String value;
                        boolean ok;
                        if (resolve) {
                            ActionResolve a = m.getAnnotation(ActionResolve.class);
                            value = a != null ? a.value() : null;
                            ok = hasParams(m, LightBundle.class);
                        } else {
                            ActionReject a = m.getAnnotation(ActionReject.class);
                            value = a != null ? a.value() : null;
                            // The first parameter must be the primitive int; Integer does not
                            // match.
                            ok = hasParams(m, int.class, String.class);
                        }
                        if (value == null) {
                            continue;
                        }
                        if (!ok) {
                            Log.w(TAG, "result method with wrong parameters ignored: " + m);
                            continue;
                        }
                        m.setAccessible(true);
                        List<Method> list = methods.get(value);
                        if (list == null) {
                            list = new ArrayList<>();
                            methods.put(value, list);
                        }
                        list.add(m);
                    }
                }
                cache.put(targetClass, methods);
            }
        }
        List<Method> list = methods.get(name);
        // A name with no methods gives an empty list, so delivery goes straight to resolve or
        // reject.
        return list != null ? list : Collections.<Method>emptyList();
    }

    private static boolean hasParams(Method m, Class<?>... types) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != types.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // Types are compared by identity, so only the exact declared types pass.
            if (params[i] != types[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在主线程调用接收者的结果方法；方法内抛出的异常原样抛出（与直接调用一致）。
     */
    private static void invokeOnTarget(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unwraps the reflection wrapper so the main thread sees the handler's own exception;
            // checked exceptions are wrapped in RuntimeException.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 一个绑定：ViewState 实例、结果接收者，以及让该绑定的动作按顺序执行的队列。
     */
    final class Binding {
        final AbstractViewState state;
        final Promise target;
        /**
         * Cleared by close; read on the main thread before delivery, hence volatile.
         */
        volatile boolean active = true;
        private final ArrayDeque<Runnable> mQueue = new ArrayDeque<>();
        private boolean mRunning;

        Binding(AbstractViewState state, Promise target) {
            this.state = state;
            this.target = target;
        }

        /**
         * Runs tasks one at a time, in order. Dispatching t1 then t2: t1 is queued and, with
         * nothing running, polled and sent to the executor; t2 waits in the queue; when t1 ends,
         * its wrapper polls t2; when t2 ends, the poll finds nothing and mRunning goes back to
         * false.
         */
        void execute(final Runnable task) {
            synchronized (mQueue) {
                mQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            // In finally, so a throwing task still starts the next one.
                            scheduleNext();
                        }
                    }
                });
                // Starts the chain only when idle; otherwise the running task's wrapper picks this
                // one up.
                if (!mRunning) {
                    scheduleNext();
                }
            }
        }

        private void scheduleNext() {
            Runnable next;
            synchronized (mQueue) {
                next = mQueue.poll();
                // mRunning stays true from the poll until a poll finds the queue empty.
                mRunning = next != null;
            }
            if (next != null) {
                // Submitted outside the lock, so a synchronous executor can run the task without
                // holding the queue lock.
                mExecutor.execute(next);
            }
        }

        void close() {
            // active is cleared before cleanUp, so results posted from now on are dropped.
            active = false;
            state.cleanUp();
        }
    }
}
