/*
 * Immutable holder for one image's local path, set once in the constructor.
 */
package com.syvero.tcard.utils;

import java.io.Serializable;

/**
 * 一张取得的图片：本地路径。
 */
public class ImageUrlBean implements Serializable {

    private String locationUrl;

    public ImageUrlBean(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public String getLocationUrl() {
        return locationUrl;
    }
}
