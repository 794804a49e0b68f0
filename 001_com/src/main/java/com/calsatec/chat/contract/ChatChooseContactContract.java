package com.calsatec.chat.contract;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;

/**
 * 从联系人中选人的页面约定。应用只用它的 View 作为黑名单 presenter 的类型参数，
 * 没有调用其上的方法。
 */
public interface ChatChooseContactContract {

    interface View extends IBaseView<IBasePresenter<View>> {
    }
}
