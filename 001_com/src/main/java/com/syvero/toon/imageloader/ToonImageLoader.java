/*
 * Puts images into ImageViews through the base.core.ImageLoader singleton. init forwards a
 * ToonImageConfig. displayImage makes sure the loader is initialised, unwraps the display options,
 * and adapts a ToonImageLoaderListener to the library's listener type.
 */
package com.syvero.toon.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvero.toon.imageloader.base.core.ImageLoader;

/**
 * 应用统一的图片加载入口：把本地文件（file://）、网络图片（http/https）、资源（drawable://）等显示到 ImageView，
 * 按配置显示加载中/空地址/失败占位图并做内存与磁盘缓存。底层是全应用共用的 base.core.ImageLoader
 * （Universal Image Loader）。尚未 init 时第一次显示会先按默认配置初始化。
 */
public class ToonImageLoader {

    /**
     * Created eagerly; the instance holds no state of its own, and every call goes to
     * base.core.ImageLoader.
     */
    private static final ToonImageLoader INSTANCE = new ToonImageLoader();

    public static ToonImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * 用全局配置初始化（应用启动时调用一次；已初始化过时保留原配置）。
     */
    public void init(ToonImageConfig config) {
        ImageLoader.getInstance().init(config.toUil());
    }

    public void displayImage(String uri, ImageView imageView, ToonDisplayImageConfig config) {
        displayImage(uri, imageView, config, null);
    }

    /**
     * 显示图片，并把加载过程回调给 listener（可为 null）；回调在主线程。
     */
    public void displayImage(String uri, ImageView imageView, ToonDisplayImageConfig config,
                             final ToonImageLoaderListener listener) {
        // A null ImageView returns at once, with no listener callbacks.
        if (imageView == null) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        // Initialises with defaults when init was never called, so a display before init avoids
        // the library's not-initialised error.
        loader.ensureInited();
        // A null config passes null options, which leaves the choice to the library's default
        // options.
        loader.displayImage(uri, imageView, config == null ? null : config.toUil(),
                listener == null ? null : new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // FailReason is dropped; the listener only learns the URI and the view.
                        listener.onLoadingFailed(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onLoadingCancelled(imageUri, view);
                    }
                });
    }
}
