/*
 * Callback contract with one method per event kind; implementers must supply all three unless they
 * extend the empty adapter.
 */
package com.syvero.taip.interfaces;

import com.syvero.taip.events.KeysEvent;
import com.syvero.taip.events.NetEvent;
import com.syvero.taip.events.RefreshCacheEvent;

/**
 * TAIP事件中心的观察者：{@link com.syvero.taip.TaipEventCenter#sendEvent} 按事件类型回调对应方法。
 */
public interface TaipObserver {

    void onNetEvent(NetEvent netEvent);

    void onKeyEvent(KeysEvent keysEvent);

    void onRefreshCacheEvent(RefreshCacheEvent refreshCacheEvent);
}
