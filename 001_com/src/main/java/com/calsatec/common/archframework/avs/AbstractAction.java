/*
 * Carries a type string and a parameter bundle; the dispatcher uses the runtime class to find a
 * binding and the type to find the handler method.
 */
package com.calsatec.common.archframework.avs;

/**
 * 动作：一个名字（类型）加一个参数包。ActionDispatcher 按动作的类找到绑定的 ViewState，
 * 再按名字找到其 {@code @Action} 方法。子类只提供构造与静态工厂。
 */
public abstract class AbstractAction {

    private final String mType;
    private final LightBundle mPayload;

    protected AbstractAction(String type, LightBundle payload) {
        mType = type;
        // The bundle is shared, not copied, so handlers and senders see the same object.
        mPayload = payload;
    }

    public String getType() {
        return mType;
    }

    /**
     * 原样返回构造时的参数包（可能为 null），处理方法会往里写结果再 resolve 回去。
     */
    public LightBundle getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mType + "]";
    }
}
