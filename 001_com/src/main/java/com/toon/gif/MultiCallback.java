/*
 * Forwards Drawable.Callback calls to a list of registered callbacks held through weak references.
 * Each of the three callback methods walks the list, drops entries whose referent has been
 * collected, and forwards the call to the rest. The copy-on-write list allows entries to be
 * removed during a walk.
 */
package com.toon.gif;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把一个动画 Drawable 的回调分发给多个 View（例如同一个 GIF 表情出现在多个 TextView 的 Span 里）。
 * View 以弱引用保存，回收后自动移除。useViewInvalidate 为 true 时重绘整个 View
 * （TextView 不会因 invalidateDrawable 重绘 Span 里的图片）。
 */
public class MultiCallback implements Drawable.Callback {

    /**
     * Weak references, so registering a view does not keep it alive.
     */
    private final CopyOnWriteArrayList<WeakReference<Drawable.Callback>> callbacks = new CopyOnWriteArrayList<>();
    private final boolean useViewInvalidate;

    public MultiCallback(boolean useViewInvalidate) {
        this.useViewInvalidate = useViewInvalidate;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        for (WeakReference<Drawable.Callback> ref : callbacks) {
            // With useViewInvalidate, View callbacks get a full invalidate instead of
            // invalidateDrawable; other callbacks get invalidateDrawable.
            Drawable.Callback callback = ref.get();
            if (callback == null) {
                // Removing inside the loop is allowed because the iterator walks a snapshot.
                callbacks.remove(ref);
            } else if (useViewInvalidate && callback instanceof View) {
                ((View) callback).invalidate();
            } else {
                callback.invalidateDrawable(who);
            }
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        for (WeakReference<Drawable.Callback> ref : callbacks) {
            Drawable.Callback callback = ref.get();
            if (callback == null) {
                callbacks.remove(ref);
            } else {
                // Each live callback receives the same runnable and time.
                callback.scheduleDrawable(who, what, when);
            }
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        for (WeakReference<Drawable.Callback> ref : callbacks) {
            Drawable.Callback callback = ref.get();
            if (callback == null) {
                callbacks.remove(ref);
            } else {
                callback.unscheduleDrawable(who, what);
            }
        }
    }

    /**
     * 加入一个接收回调的 View（重复加入无效）
     */
    public void addView(Drawable.Callback callback) {
        for (WeakReference<Drawable.Callback> ref : callbacks) {
            // Compared by identity; collected entries are not pruned here.
            if (ref.get() == callback) {
                return;
            }
        }
        callbacks.add(new WeakReference<>(callback));
    }
}
