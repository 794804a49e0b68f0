/*
 * Immutable payload of a global event: a status code, a message and an untyped data object, set
 * once in the constructor; readers cast the data themselves.
 */
package syvero.com.appui.util.event.bean;

/**
 * 全局事件携带的值：状态码、消息和数据。
 */
public class Value {

    private final int status;
    private final String msg;
    private final Object data;

    public Value(int status, String msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
