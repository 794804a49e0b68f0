/*
 * Immutable global event: an integer event code paired with a Value holding status, message and
 * data, both fixed at construction.
 */
package syvero.com.appui.util.event.bean;

/**
 * 全局事件：事件码（如 1000 我的应用有变化，1101 定位权限结果）和值。
 */
public class GlobalBean {

    private final int code;
    private final Value value;

    public GlobalBean(int code, Value value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public Value getValue() {
        return value;
    }
}
