package com.calsatec.module.utils.icloud;

/**
 * 消息附件上传、下载的进度回调（ChatAttachmentManager）。referenceId 为监听的键：消息 id 的 hashCode
 * 加上云端传输任务的 id。回调在主线程；子类只覆盖关心的方法。
 */
public class FileTransferCallback {

    public void onStart(int referenceId) {
    }

    /**
     * 已传 current，共 total（同一单位）。
     */
    public void onProgress(int referenceId, long current, long total) {
    }

    /**
     * 完成：下载时 result 为本地文件路径，上传时为云端地址。
     */
    public void onFinish(int referenceId, String result) {
    }

    public void onFail(int referenceId, int errorCode, String errorMsg) {
    }

    public void onCancel(int referenceId) {
    }
}
