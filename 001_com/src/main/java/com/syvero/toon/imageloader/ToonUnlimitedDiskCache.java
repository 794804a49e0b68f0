package com.syvero.toon.imageloader;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/**
 * 不限大小的磁盘缓存，图片存在 cacheDir 下（即 Universal Image Loader 的 UnlimitedDiskCache）。
 */
public class ToonUnlimitedDiskCache extends UnlimitedDiskCache {

    public ToonUnlimitedDiskCache(File cacheDir) {
        super(cacheDir);
    }
}
