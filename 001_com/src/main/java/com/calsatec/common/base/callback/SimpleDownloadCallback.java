/*
 * Base download callback whose three methods all do nothing, so subclasses override only progress,
 * success or failure as they need.
 */
package com.calsatec.common.base.callback;

/**
 * 下载回调的空实现基类（表情包等下载交给下载模块时传入），使用者只覆写关心的方法。
 */
public class SimpleDownloadCallback {

    /** 进度，0-100。 */
    public void onProgress(int progress) {
    }

    /** 下载完成，path 为本地文件或解压后的目录。 */
    public void onSuccess(String path) {
    }

    public void onFail(int errorCode, String errorMsg) {
    }
}
