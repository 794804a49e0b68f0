package syvero.com.appui.util.event;

/**
 * {@link GlobalEventBus} 的订阅回调。
 */
public interface ICallback<T> {

    void call(T t);
}
