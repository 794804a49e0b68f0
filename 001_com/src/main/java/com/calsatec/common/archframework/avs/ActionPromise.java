/*
 * Passed to each @Action handler to send results back through the dispatcher, bound to the binding
 * the action ran on. Calls can come from any thread, any number of times; each call posts one
 * main-thread delivery.
 */
package com.calsatec.common.archframework.avs;

/**
 * 交给 {@code @Action} 处理方法的结果回调，可在任意线程、任意次数调用（也可以不调用）。
 * 结果按给出的名字送到绑定目标：先调用目标上 {@code @ActionResolve/@ActionReject} 同名的方法，
 * 再调用目标的 resolve/reject；都在主线程进行，目标已解绑时不再送达。
 * 不带名字的形式使用所处理动作本身的名字。
 */
public class ActionPromise implements Promise {

    private final ActionDispatcher mDispatcher;
    private final ActionDispatcher.Binding mBinding;
    private final String mActionType;

    /**
     * Package-private; only the dispatcher creates promises, one per dispatched action.
     */
    ActionPromise(ActionDispatcher dispatcher, ActionDispatcher.Binding binding, String actionType) {
        mDispatcher = dispatcher;
        mBinding = binding;
        mActionType = actionType;
    }

    /**
     * Uses the action's own type as the result name.
     */
    public void resolve(LightBundle args) {
        resolve(mActionType, args);
    }

    @Override
    public void resolve(String action, LightBundle args) {
        // Only posts; whether the result arrives is decided on the main thread.
        mDispatcher.deliverResolve(mBinding, action, args);
    }

    public void reject(int code, String message) {
        reject(mActionType, code, message);
    }

    @Override
    public void reject(String action, int code, String message) {
        mDispatcher.deliverReject(mBinding, action, code, message);
    }
}
