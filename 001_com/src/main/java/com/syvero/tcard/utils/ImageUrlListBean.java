/*
 * Serializable wrapper around a list of ImageUrlBean, starting empty; the getter returns the live
 * list, so callers add to it directly.
 */
package com.syvero.tcard.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照等取得的图片列表，放在结果 Intent 的 "imageUrlListBean" 中。
 */
public class ImageUrlListBean implements Serializable {

    private List<ImageUrlBean> imageUrlBeans = new ArrayList<>();

    public List<ImageUrlBean> getImageUrlBeans() {
        return imageUrlBeans;
    }
}
