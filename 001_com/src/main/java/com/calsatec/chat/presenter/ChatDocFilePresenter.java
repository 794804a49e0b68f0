/*
 * A presenter for the screen that lists document files and lets the user mark files to send.
 * getDocFiles first reads a cached list from a file on the io scheduler, then scans for documents
 * by extension on the computation scheduler. The fresh scan result replaces the cached one on
 * screen and is written back to the cache on a TaskDispatcher thread. chooseDocFile toggles a
 * file's status after size, existence and count checks, then refreshes the adapter and posts the
 * file on RxBus.
 */
package com.calsatec.chat.presenter;

import android.text.TextUtils;

import com.email.t.message.R;
import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.toon.scan.utils.RxBus;
import com.syvero.tutils.ui.ToastUtil;
import com.calsatec.chat.bean.FileDocListBean;
import com.calsatec.chat.contract.ChatDocFileContact;
import com.calsatec.chat.model.ChatDocFileModel;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.common.util.log.IMLog;
import com.calsatec.sdk.body.CommonBody;

import java.io.File;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatDocFilePresenter implements ChatDocFileContact.Presenter {

    /**
     * The cache file name, placed under the app cache directory in getDocFiles.
     */
    private static final String DOC_TYPE_CACHE_FILE_NAME = "docTypeFileListCache.tmp";
    private ChatDocFileContact.Model mModel;
    private ChatDocFileContact.View mView;

    public ChatDocFilePresenter(ChatDocFileContact.View view) {
        this.mView = view;
        this.mModel = new ChatDocFileModel();
    }

    @Override
    public void getDocFiles() {
        if (this.mView == null)
            return;
        final String cacheFilePath = CommonConfig.Tmail_File_Path.DIR_APP_CACHE_FILE + "/" + DOC_TYPE_CACHE_FILE_NAME;
        // The cached list is shown only when it is non-empty, so an empty or missing cache does
        // not blank the screen before the scan finishes.
        mModel.
                getCachedDocFiles(cacheFilePath).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<FileDocListBean>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        IMLog.log_e("DocFile", e, "getCachedDocFiles Error");
                    }

                    @Override
                    public void onNext(List<FileDocListBean> fileInfos) {
                        if (fileInfos != null && fileInfos.size() > 0) {
                            mView.showDocFiles(fileInfos);
                        }
                    }
                });

        // The extension arguments passed here decide which files the scan returns.
        mModel.
                getDocFiles(mView.getContext(), ".doc", ".docx", ".xls", "xlsx", ".pdf", ".ppt", ".pptx", ".pages", ".numbers", ".key", ".txt").
                subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<FileDocListBean>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        IMLog.log_e("DocFile", e, "getDocFile Error");
                    }

                    @Override
                    public void onNext(final List<FileDocListBean> fileInfos) {
                        // The fresh result is shown even when empty, replacing anything shown from
                        // the cache.
                        mView.showDocFiles(fileInfos);
                        // The cache is written off the main thread, and any exception is caught
                        // and printed, so a failed cache write does not disturb the list on
                        // screen.
                        TaskDispatcher.exec(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mModel.saveCachedDocFiles(fileInfos, cacheFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }

    private boolean isExist(String path) {
        boolean exist = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            exist = file.exists() && file.length() > 0;
        }
        return exist;
    }

    @Override
    public void chooseDocFile(CommonBody.FileBody bean) {
        if (bean != null) {
            // A status of -2 means the file is not chosen yet: the checks below run and it becomes
            // 2. Any other status is reset to -2 without checks.
            boolean isChoose = bean.getStatus() == -2;
            if (isChoose) {
                String path = bean.getLocalPath();
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    ToastUtil.showErrorToast(mView.getContext().getResources().getString(R.string.chat_file_not_exit));
                    return;
                } else if (bean.getSize() >= 666 * 1024 * 1024) {
                    ToastUtil.showTextViewPrompt("单文件传送上限为666M!");
                    return;
                } else if (mView.isOverSendLimit()) {
                    //数量
                    ToastUtil.showTextViewPrompt("最多只能传送9个文件!");
                    return;
                }
                bean.setStatus(2);
            } else {
                bean.setStatus(-2);
            }
            // The adapter is refreshed for both select and deselect, and the changed bean goes out
            // on RxBus so other listeners see it.
            mView.refreshAdapter();
            RxBus.getInstance().send(bean);
        }
    }

    @Override
    public void onDestroyPresenter() {
        // After this, mView and mModel are null; later calls that use the view or model would
        // fail.
        mView = null;
        mModel = null;
    }
}
