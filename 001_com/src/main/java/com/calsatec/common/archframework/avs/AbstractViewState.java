package com.calsatec.common.archframework.avs;

/**
 * 视图状态：持有一个界面的数据与业务处理，方法用 {@code @Action("名字")} 标注，
 * 签名为 (LightBundle, ActionPromise)。每次绑定由 ActionDispatcher 以无参构造创建一个实例，
 * 在绑定期间保留其字段，解绑时调用 {@link #cleanUp()}。
 */
public abstract class AbstractViewState {

    public AbstractViewState() {
    }

    /**
     * 解绑时调用，子类在此释放自己持有的数据。
     */
    public void cleanUp() {
    }
}
