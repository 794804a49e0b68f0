/*
 * Extends the library ImageLoader with its own lazy singleton and an init that takes this
 * package's configuration. Its displayImage initialises with defaults on first use and unwraps
 * this package's options.
 */
package com.syvero.toon.imageloader.base.core;

import android.widget.ImageView;

import com.syvero.tutils.TAppManager;

/**
 * 应用的图片加载器，即 Universal Image Loader 的 ImageLoader（本类继承它，全部能力来自该库），
 * 另接受本包的配置与显示选项。全应用共用一个实例（ToonImageLoader 也用它）。
 * 尚未 init 时第一次显示图片会先按默认配置初始化。
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    /**
     * A static getInstance does not override the library's, so this field keeps an instance
     * separate from the library's own singleton.
     */
    private static volatile ImageLoader sInstance;

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 用配置初始化；已初始化过时保留原配置（与库的行为一致）。
     */
    public void init(ImageLoaderConfiguration configuration) {
        init(configuration.toUil());
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ensureInited();
        displayImage(uri, imageView, options == null ? null : options.toUil());
    }

    /**
     * 没有初始化过时按应用上下文的默认配置初始化。
     */
    public void ensureInited() {
        if (!isInited()) {
            // The second isInited check under the lock stops two first calls from both
            // initialising.
            synchronized (this) {
                if (!isInited()) {
                    // The default config from the app context goes through this package's Builder,
                    // so this path also uses BaseImageDownloader.
                    init(new ImageLoaderConfiguration.Builder(TAppManager.getContext()).build());
                }
            }
        }
    }
}
