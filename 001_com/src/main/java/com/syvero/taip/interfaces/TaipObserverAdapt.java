/*
 * Every method has an empty body, so a subclass ignores any event it does not override; being
 * abstract, it cannot be registered without subclassing.
 */
package com.syvero.taip.interfaces;

import com.syvero.taip.events.KeysEvent;
import com.syvero.taip.events.NetEvent;
import com.syvero.taip.events.RefreshCacheEvent;

/**
 * {@link TaipObserver} 的空实现，观察者只需重写关心的事件。
 */
public abstract class TaipObserverAdapt implements TaipObserver {

    @Override
    public void onNetEvent(NetEvent netEvent) {
    }

    @Override
    public void onKeyEvent(KeysEvent keysEvent) {
    }

    @Override
    public void onRefreshCacheEvent(RefreshCacheEvent refreshCacheEvent) {
    }
}
