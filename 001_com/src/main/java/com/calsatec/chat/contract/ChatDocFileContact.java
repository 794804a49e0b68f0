/*
 * Declares the view, presenter and model roles for choosing document files to send in a chat. The
 * Model returns rx Observables of file lists and can read or save a list under a String key. The
 * View receives lists and answers isOverSendLimit for the presenter.
 */
package com.calsatec.chat.contract;

import android.content.Context;

import com.calsatec.common.base.IBasePresenter;
import com.calsatec.common.base.IBaseView;
import com.calsatec.chat.bean.FileDocListBean;
import com.calsatec.sdk.body.CommonBody;

import java.util.List;

import rx.Observable;

public interface ChatDocFileContact {

    interface View extends IBaseView<Presenter> {
        boolean isOverSendLimit();

        void refreshAdapter();

        void showDocFiles(List<FileDocListBean> listFile);
    }

    interface Presenter extends IBasePresenter<View> {
        void getDocFiles();

        void chooseDocFile(CommonBody.FileBody body);
    }

    interface Model {
        /**
         * suffix is varargs, so a call may pass no extension, one or several, and the Observable
         * emits the whole List in one item.
         */
        Observable<List<FileDocListBean>> getDocFiles(Context context, String... suffix);

        Observable<String> getRecentPic(Context context, int length);

        Observable<List<FileDocListBean>> getCachedDocFiles(String key);

        void saveCachedDocFiles(List<FileDocListBean> listFile, String key);
    }
}
