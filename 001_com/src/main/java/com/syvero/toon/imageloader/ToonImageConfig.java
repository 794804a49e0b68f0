/*
 * Builds the library's global ImageLoaderConfiguration through a small Builder and keeps the
 * result unchanged. ToonImageLoader.init reads it through toUil. Each setter forwards to the
 * wrapped UIL builder and returns the same builder for chaining.
 */
package com.syvero.toon.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.syvero.toon.imageloader.base.core.download.BaseImageDownloader;

/**
 * ToonImageLoader 的全局配置：线程数与优先级、内存缓存、磁盘缓存、任务顺序。
 * 取图方式为 BaseImageDownloader（网络取图会按显示选项的 setFormat 带上 Accept 头）。
 */
public final class ToonImageConfig {

    /** 等待中的加载任务按什么顺序执行。 */
    public enum TQueueProcessingType {
        /** 先提交的先加载。 */
        FIFO,
        /** 后提交的先加载。 */
        LIFO
    }

    /**
     * Set once from build() and never reassigned.
     */
    private final ImageLoaderConfiguration mConfiguration;

    private ToonImageConfig(ImageLoaderConfiguration configuration) {
        mConfiguration = configuration;
    }

    ImageLoaderConfiguration toUil() {
        return mConfiguration;
    }

    public static class Builder {

        private final ImageLoaderConfiguration.Builder mBuilder;

        public Builder(Context context) {
            // The downloader is fixed to BaseImageDownloader with the application context. This
            // Builder has no way to replace it, so setFormat on display options always reaches the
            // Accept logic.
            mBuilder = new ImageLoaderConfiguration.Builder(context)
                    .imageDownloader(new BaseImageDownloader(context.getApplicationContext()));
        }

        public Builder threadPoolSize(int threadPoolSize) {
            mBuilder.threadPoolSize(threadPoolSize);
            return this;
        }

        public Builder threadPriority(int threadPriority) {
            mBuilder.threadPriority(threadPriority);
            return this;
        }

        public Builder memoryCache(ToonUsingFreqLimitedMemoryCache memoryCache) {
            mBuilder.memoryCache(memoryCache);
            return this;
        }

        /**
         * 放进内存缓存的图片的最大宽高（px），更大的图解码时缩小。
         */
        public Builder memoryCacheExtraOptions(int maxImageWidth, int maxImageHeight) {
            mBuilder.memoryCacheExtraOptions(maxImageWidth, maxImageHeight);
            return this;
        }

        public Builder tasksProcessingOrder(TQueueProcessingType type) {
            // LIFO maps to LIFO; FIFO and null both map to FIFO.
            mBuilder.tasksProcessingOrder(type == TQueueProcessingType.LIFO
                    ? QueueProcessingType.LIFO : QueueProcessingType.FIFO);
            return this;
        }

        public Builder diskCache(ToonUnlimitedDiskCache diskCache) {
            mBuilder.diskCache(diskCache);
            return this;
        }

        public ToonImageConfig build() {
            // Values left unset are filled with the library's defaults when its builder builds.
            return new ToonImageConfig(mBuilder.build());
        }
    }
}
