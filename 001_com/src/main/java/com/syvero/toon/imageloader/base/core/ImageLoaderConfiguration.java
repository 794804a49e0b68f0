/*
 * Unchanging wrapper around a built library configuration, created only through its Builder.
 * ImageLoader.init unwraps it with the package-private toUil.
 */
package com.syvero.toon.imageloader.base.core;

import android.content.Context;

import com.syvero.toon.imageloader.base.core.download.BaseImageDownloader;
import com.syvero.toon.imageloader.base.core.download.ImageDownloader;

/**
 * 图片加载器的全局配置，包装 Universal Image Loader 的 ImageLoaderConfiguration。
 */
public final class ImageLoaderConfiguration {

    private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration mConfiguration;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        mConfiguration = configuration;
    }

    com.nostra13.universalimageloader.core.ImageLoaderConfiguration toUil() {
        return mConfiguration;
    }

    public static class Builder {

        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder mBuilder;

        public Builder(Context context) {
            // Starts with BaseImageDownloader bound to the application context, so the
            // Accept-header behaviour applies unless imageDownloader replaces it.
            mBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context)
                    .imageDownloader(new BaseImageDownloader(context.getApplicationContext()));
        }

        /**
         * 取图方式（网络超时等），默认为 BaseImageDownloader(context)。
         */
        public Builder imageDownloader(ImageDownloader imageDownloader) {
            // Replaces the default downloader; if called again, only the last one is kept.
            mBuilder.imageDownloader(imageDownloader);
            return this;
        }

        public ImageLoaderConfiguration build() {
            // Unset options take the library's defaults at build time.
            return new ImageLoaderConfiguration(mBuilder.build());
        }
    }
}
