package com.syvero.toon.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 单次显示的选项：占位图（图片或颜色资源）、内存/磁盘缓存、解码方式，以及希望服务端返回的图片格式。
 */
public final class ToonDisplayImageConfig {

    private final DisplayImageOptions mOptions;

    private ToonDisplayImageConfig(DisplayImageOptions options) {
        mOptions = options;
    }

    DisplayImageOptions toUil() {
        return mOptions;
    }

    public static class Builder {

        private final DisplayImageOptions.Builder mBuilder = new DisplayImageOptions.Builder();

        public Builder showImageOnLoading(int resId) {
            mBuilder.showImageOnLoading(resId);
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            mBuilder.showImageForEmptyUri(resId);
            return this;
        }

        public Builder showImageOnFail(int resId) {
            mBuilder.showImageOnFail(resId);
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            mBuilder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            mBuilder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            mBuilder.considerExifParams(considerExifParams);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            mBuilder.bitmapConfig(config);
            return this;
        }

        public Builder imageScaleType(ToonImageScaleType scaleType) {
            mBuilder.imageScaleType(scaleType.toUil());
            return this;
        }

        /**
         * 希望网络图片使用的格式（如 ".webp"）：下载时以 Accept 头告诉服务端，服务端不支持时仍取原图。
         */
        public Builder setFormat(String format) {
            mBuilder.extraForDownloader(format);
            return this;
        }

        public ToonDisplayImageConfig build() {
            return new ToonDisplayImageConfig(mBuilder.build());
        }
    }
}
