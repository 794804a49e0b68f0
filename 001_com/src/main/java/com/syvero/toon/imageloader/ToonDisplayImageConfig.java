/*
 * Wraps a built UIL DisplayImageOptions behind a Builder. The Builder adds scale type and a
 * requested download format to the shared DisplayOptionsBuilder settings. ToonImageLoader reads
 * the result through toUil.
 */
package com.syvero.toon.imageloader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvero.toon.imageloader.base.core.DisplayOptionsBuilder;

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

    public static class Builder extends DisplayOptionsBuilder<Builder> {

        public Builder imageScaleType(ToonImageScaleType scaleType) {
            mBuilder.imageScaleType(scaleType.toUil());
            return this;
        }

        /**
         * 希望网络图片使用的格式（如 ".webp"）：下载时以 Accept 头告诉服务端，服务端不支持时仍取原图。
         */
        public Builder setFormat(String format) {
            // The format travels as the downloader extra, which BaseImageDownloader turns into an
            // Accept header; e.g. ".webp" asks for image/webp.
            mBuilder.extraForDownloader(format);
            return this;
        }

        public ToonDisplayImageConfig build() {
            return new ToonDisplayImageConfig(mBuilder.build());
        }
    }
}
