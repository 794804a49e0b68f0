package com.syvero.taip.events;

/**
 * TAIP事件中心分发的事件标记接口。
 */
public interface Event {
}
