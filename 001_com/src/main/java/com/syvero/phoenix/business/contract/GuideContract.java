/*
 * Defines the guide screen's roles: a view that exposes its Context, a presenter with loadData,
 * and an empty model.
 */
package com.syvero.phoenix.business.contract;

import android.content.Context;

public interface GuideContract {
    interface Model {

    }

    interface View {
        Context getContext();
    }

    interface Presenter {
        /**
         * 加载数据
         */

        void loadData();

    }
}
