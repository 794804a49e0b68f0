/*
 * Static publish-subscribe bus keyed by integer event code, backed by one process-wide
 * subscription list. Each register call adds its own entry, so registering the same owner and code
 * twice delivers every matching event twice. unRegister removes all entries of an owner, matched
 * by identity. post delivers synchronously when called on the main thread and otherwise posts to
 * the main handler, so callbacks run on the main thread.
 */
package syvero.com.appui.util.event;

import android.os.Looper;

import com.syvero.tutils.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import syvero.com.appui.util.event.bean.GlobalBean;

/**
 * 应用内的全局事件总线（appui 与 toongine 共用）：按事件码订阅，按订阅者整体注销。
 * 回调总在主线程执行：主线程上 post 时同步回调，其它线程 post 时转到主线程。
 */
public class GlobalEventBus {

    /**
     * Copy-on-write lets deliver keep iterating while callbacks register or unregister, with no
     * ConcurrentModificationException; each loop sees the list as it stood when it began.
     */
    private static final List<Subscription> sSubscriptions = new CopyOnWriteArrayList<>();

    public static void register(Object owner, int code, ICallback<GlobalBean> callback) {
        if (owner == null || callback == null) {
            return;
        }
        sSubscriptions.add(new Subscription(owner, code, callback));
    }

    /**
     * 移除该订阅者的全部订阅。
     */
    public static void unRegister(Object owner) {
        // Matches are collected first and then removed in one removeAll call rather than one at a
        // time.
        List<Subscription> gone = new ArrayList<>();
        for (Subscription subscription : sSubscriptions) {
            if (subscription.owner == owner) {
                gone.add(subscription);
            }
        }
        sSubscriptions.removeAll(gone);
    }

    public static void post(final GlobalBean bean) {
        if (bean == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(bean);
        } else {
            ThreadPool.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(bean);
                }
            });
        }
    }

    private static void deliver(GlobalBean bean) {
        for (Subscription subscription : sSubscriptions) {
            // 回调前再确认仍在订阅中：前一个回调可能已注销后面的订阅者
            if (subscription.code == bean.getCode() && sSubscriptions.contains(subscription)) {
                subscription.callback.call(bean);
            }
        }
    }

    private static final class Subscription {
        final Object owner;
        final int code;
        final ICallback<GlobalBean> callback;

        Subscription(Object owner, int code, ICallback<GlobalBean> callback) {
            this.owner = owner;
            this.code = code;
            this.callback = callback;
        }
    }
}
