/*
 * Immutable event carrying one int type, fixed at construction and read back through getType.
 */
package com.syvero.taip.events;

/**
 * 密钥变化事件：type 0 表示密钥已修改、需要备份。
 */
public class KeysEvent implements Event {

    private final int type;

    public KeysEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
