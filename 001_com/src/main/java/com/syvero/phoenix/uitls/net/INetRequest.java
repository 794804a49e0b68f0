/*
 * Lists the startup module's server calls, each answered through an INetCallBack. Most are
 * addressed by a path, while batchUploadFile and downloadFile take a url parameter instead.
 * Methods taking an Object pass a request object, and those taking a Map pass string parameters.
 * The upload methods send a local File, some with extra parameters, and downloadFile writes its
 * result to destFileName inside destFileDir.
 */
package com.syvero.phoenix.uitls.net;

import java.io.File;
import java.util.Map;

/**
 * 启动页模块的网络请求：JSON POST、带查询参数的 GET、文件上传和下载。实现见 NetService。
 */
public interface INetRequest {
    void putUserInfo(String path, Object o, INetCallBack netCallBack);

    void getUserInfo(String path, Object o, INetCallBack netCallBack);

    void putUserRelation(String path, Object o, INetCallBack netCallBack);

    void getUserRelation(String path, Object o, INetCallBack netCallBack);

    void getConfigTemplate(String path, Object o, INetCallBack netCallBack);

    void getBakFile(String path, Object o, INetCallBack netCallBack);

    /**
     * getBakFile and getBackFile are separate calls: the first takes an Object, the second a
     * parameter map.
     */
    void getBackFile(String path, Map<String, String> param, INetCallBack netCallBack);

    void uploadFile(String path, File file, INetCallBack netCallBack);

    void uploadFileII(String path, File file, Map<String, String> param, INetCallBack netCallBack);

    void batchUploadFile(String url, File file, Map<String, String> param, INetCallBack netCallBack);

    void getUserList(String path, Map<String, String> param, INetCallBack netCallBack);

    void uploadUserList(String path, Object o, INetCallBack netCallBack);

    void getBackupMode(String path, Map<String, String> param, INetCallBack netCallBack);

    void setBackupMode(String path, Object o, INetCallBack netCallBack);

    void delBackFile(String path, Object o, INetCallBack netCallBack);

    void getAppStartUpConfig(String path, Map<String, String> param, INetCallBack netCallBack);

    void downloadFile(String url, String destFileDir, String destFileName, INetCallBack netCallBack);
}
