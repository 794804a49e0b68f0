/*
 * Splash image record that combines server fields with local cache fields. Every field has a
 * getter and all except picUrl have setters, so picUrl cannot be changed through this class.
 */
package com.syvero.phoenix.business.bean;

/**
 * 一张启动图：服务器字段（id、状态 1 使用中/2 停用、发布时间窗、类型 img/gif、地址）和本地缓存位置。
 */
public class SplashPageOutputBean {
    private int id;
    private int status;
    private long publishStartTime;
    private long publishEndTime;
    private String picType;
    private String picUrl;
    /**
     * picLocalPath, picLocalName and localPath are independent fields; none of them is derived
     * from the others here.
     */
    private String picLocalPath;
    private String picLocalName;
    private String localPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getPublishStartTime() {
        return publishStartTime;
    }

    public void setPublishStartTime(long publishStartTime) {
        this.publishStartTime = publishStartTime;
    }

    public long getPublishEndTime() {
        return publishEndTime;
    }

    public void setPublishEndTime(long publishEndTime) {
        this.publishEndTime = publishEndTime;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicLocalPath() {
        return picLocalPath;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }

    public String getPicLocalName() {
        return picLocalName;
    }

    public void setPicLocalName(String picLocalName) {
        this.picLocalName = picLocalName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        // toString leaves out picLocalName and localPath, so log lines show only picLocalPath
        // among the local fields.
        return "SplashPageOutputBean{id=" + id + ", status=" + status + ", publishStartTime=" + publishStartTime
                + ", publishEndTime=" + publishEndTime + ", picType='" + picType + "', picUrl='" + picUrl
                + "', picLocalPath='" + picLocalPath + "'}";
    }
}
