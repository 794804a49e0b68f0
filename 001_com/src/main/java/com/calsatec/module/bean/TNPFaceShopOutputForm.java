package com.calsatec.module.bean;

import java.io.Serializable;

/**
 * 表情商店推荐的表情包（toon://faceShopProvider/getRecommendFaceBagList 的一项）。
 */
public class TNPFaceShopOutputForm implements Serializable {

    private String faceBagId;
    private String faceBagName;
    private String iconUrl;
    private String zipUrl;
    private String description;

    public String getFaceBagId() {
        return faceBagId;
    }

    public void setFaceBagId(String faceBagId) {
        this.faceBagId = faceBagId;
    }

    public String getFaceBagName() {
        return faceBagName;
    }

    public void setFaceBagName(String faceBagName) {
        this.faceBagName = faceBagName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
