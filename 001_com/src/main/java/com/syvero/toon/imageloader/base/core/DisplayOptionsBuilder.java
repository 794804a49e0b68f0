/*
 * Holds one UIL DisplayImageOptions.Builder per builder instance and exposes the shared setters.
 * Each setter forwards its value and returns the subclass type through self().
 */
package com.syvero.toon.imageloader.base.core;

import android.graphics.Bitmap;

/**
 * 两种显示选项（{@link DisplayImageOptions} 与 ToonDisplayImageConfig）的 Builder 共有的设置：占位图（图片或颜色资源）、
 * 内存/磁盘缓存与解码方式，都记在 Universal Image Loader 的 Builder 上；B 为子类自身，以便链式调用。
 */
public abstract class DisplayOptionsBuilder<B extends DisplayOptionsBuilder<B>> {

    /**
     * Created per builder, so separate builders never share settings.
     */
    protected final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mBuilder =
            new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

    /**
     * The unchecked cast holds because each subclass names itself as B, e.g.
     * ToonDisplayImageConfig.Builder extends DisplayOptionsBuilder<Builder>. That lets new
     * ToonDisplayImageConfig.Builder().cacheInMemory(true).setFormat(".webp") compile.
     */
    @SuppressWarnings("unchecked")
    protected final B self() {
        return (B) this;
    }

    public B showImageOnLoading(int resId) {
        mBuilder.showImageOnLoading(resId);
        return self();
    }

    public B showImageForEmptyUri(int resId) {
        mBuilder.showImageForEmptyUri(resId);
        return self();
    }

    public B showImageOnFail(int resId) {
        mBuilder.showImageOnFail(resId);
        return self();
    }

    public B cacheInMemory(boolean cacheInMemory) {
        mBuilder.cacheInMemory(cacheInMemory);
        return self();
    }

    public B cacheOnDisk(boolean cacheOnDisk) {
        mBuilder.cacheOnDisk(cacheOnDisk);
        return self();
    }

    public B considerExifParams(boolean considerExifParams) {
        mBuilder.considerExifParams(considerExifParams);
        return self();
    }

    public B bitmapConfig(Bitmap.Config config) {
        mBuilder.bitmapConfig(config);
        return self();
    }
}
