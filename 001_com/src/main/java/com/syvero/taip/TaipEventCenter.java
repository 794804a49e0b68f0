/*
 * Process-wide observer registry that fans each event out to every registered TaipObserver,
 * dispatching by event class to NetEvent, KeysEvent or RefreshCacheEvent handlers; other event
 * types reach no one. The singleton is created lazily with double-checked locking.
 */
package com.syvero.taip;

import com.syvero.taip.events.Event;
import com.syvero.taip.events.KeysEvent;
import com.syvero.taip.events.NetEvent;
import com.syvero.taip.events.RefreshCacheEvent;
import com.syvero.taip.interfaces.TaipObserver;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Describe : TAIP事件中心
 */

public class TaipEventCenter {
    private static volatile TaipEventCenter sTaipEventCenter;
    /**
     * A ConcurrentLinkedQueue's iterator never throws ConcurrentModificationException, so
     * observers may unregister while an event is being dispatched.
     */
    private ConcurrentLinkedQueue<TaipObserver> mObservers;

    public static TaipEventCenter getInstance() {
        if (null == sTaipEventCenter) {
            synchronized (TaipObserver.class) {
                if (null == sTaipEventCenter) {
                    sTaipEventCenter = new TaipEventCenter();
                }
            }
        }
        return sTaipEventCenter;
    }

    private TaipEventCenter() {
        mObservers = new ConcurrentLinkedQueue<>();
    }

    /**
     * Duplicate registrations are ignored, keeping one delivery per observer.
     */
    public void register(TaipObserver taipObserver) {
        if (!mObservers.contains(taipObserver)) {
            mObservers.add(taipObserver);
        }
    }

    public void unRegister(TaipObserver taipObserver) {
        mObservers.remove(taipObserver);
    }

    /**
     * Synchronized, so events are delivered one at a time; a nested sendEvent from inside an
     * observer on the same thread still proceeds because the lock is reentrant.
     */
    public synchronized void sendEvent(Event event) {
        if (0 == mObservers.size()) {
            return;
        }

        for (TaipObserver taipObserver : mObservers) {
            if (event instanceof NetEvent) {
                taipObserver.onNetEvent(((NetEvent) event));
            } else if (event instanceof KeysEvent) {
                taipObserver.onKeyEvent(((KeysEvent) event));
            }//刷新缓存数据类
            else if (event instanceof RefreshCacheEvent) {
                taipObserver.onRefreshCacheEvent(((RefreshCacheEvent) event));
            }
        }
    }

    public void clear() {
        mObservers.clear();
    }
}
