package com.syvero.taip.events;

/**
 * 刷新缓存事件：WebView 加载到 AAP 返回的 monitorPath 时发出，通知观察者重新同步 TAIP 账号。
 */
public class RefreshCacheEvent implements Event {
}
