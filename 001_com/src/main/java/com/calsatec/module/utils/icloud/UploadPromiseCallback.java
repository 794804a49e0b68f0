/*
 * Bridges a FileCallback upload to a VPromise: a finished upload resolves the promise with the
 * cloud URL, while a failure or a cancellation rejects it with an IOException. Start and progress
 * events are ignored.
 */
package com.calsatec.module.utils.icloud;

import com.calsatec.sdk.listener.FileCallback;
import com.solbeto.router.VPromise;

import java.io.IOException;

/**
 * 路由调用里上传文件到云端（ICloudManager.upload）的回调：完成时以云端地址 resolve，失败或取消时以 IOException reject。
 */
public class UploadPromiseCallback extends FileCallback {

    private final VPromise mPromise;

    public UploadPromiseCallback(VPromise promise) {
        mPromise = promise;
    }

    @Override
    protected void onStart(String id) {
    }

    @Override
    protected void onProgress(int progress, String id) {
    }

    @Override
    protected void onFinish(String url, String id, String pwd) {
        mPromise.resolve(url);
    }

    @Override
    protected void onFail(String id, int code, String msg) {
        // The code and the message both go into the exception text, e.g. code 500 with msg
        // "timeout" gives "upload failed (500): timeout".
        mPromise.reject(new IOException("upload failed (" + code + "): " + msg));
    }

    @Override
    protected void onCancel(String id) {
        mPromise.reject(new IOException("upload cancelled"));
    }
}
