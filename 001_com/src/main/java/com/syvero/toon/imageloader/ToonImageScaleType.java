package com.syvero.toon.imageloader;

/**
 * 解码时的缩放方式，对应 Universal Image Loader 的 ImageScaleType。
 */
public enum ToonImageScaleType {
    /** 不缩放，按原图解码。 */
    NONE,
    /** 按目标控件尺寸精确缩小。 */
    EXACTLY;

    com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
