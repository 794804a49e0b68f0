package com.syvero.toon.imageloader;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;

/**
 * 限定总大小的内存缓存，满了先淘汰用得最少的图片（即 Universal Image Loader 的 UsingFreqLimitedMemoryCache）。
 */
public class ToonUsingFreqLimitedMemoryCache extends UsingFreqLimitedMemoryCache {

    /**
     * @param sizeLimit 缓存上限（字节）
     */
    public ToonUsingFreqLimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }
}
