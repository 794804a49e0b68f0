/*
 * Maps by constant name through valueOf, so NONE and EXACTLY each need a library constant of the
 * same name, or toUil throws.
 */
package com.syvero.toon.imageloader.base.core.assist;

/**
 * 解码时的缩放方式，对应 Universal Image Loader 的同名枚举。
 */
public enum ImageScaleType {
    /** 不缩放，按原图解码。 */
    NONE,
    /** 按目标控件尺寸精确缩小。 */
    EXACTLY;

    public com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
