/*
 * Unchanging holder of one built UIL display options object. It shares the library class's name,
 * so the library type is written out in full to keep the two apart. Its Builder adds scale type
 * and a bitmap displayer to the shared DisplayOptionsBuilder settings.
 */
package com.syvero.toon.imageloader.base.core;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.syvero.toon.imageloader.base.core.assist.ImageScaleType;

/**
 * 单次显示的选项（占位图、缓存、解码方式、显示效果），包装 Universal Image Loader 的 DisplayImageOptions。
 * 占位图参数可以是图片资源，也可以是颜色资源。
 */
public final class DisplayImageOptions {

    private final com.nostra13.universalimageloader.core.DisplayImageOptions mOptions;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        mOptions = options;
    }

    /**
     * Package-private so ImageLoader in this package can unwrap it.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions toUil() {
        return mOptions;
    }

    public static class Builder extends DisplayOptionsBuilder<Builder> {

        public Builder imageScaleType(ImageScaleType scaleType) {
            // A null scaleType throws NullPointerException from toUil.
            mBuilder.imageScaleType(scaleType.toUil());
            return this;
        }

        /**
         * 显示效果，如圆角（RoundedBitmapDisplayer）。
         */
        public Builder displayer(BitmapDisplayer displayer) {
            mBuilder.displayer(displayer);
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(mBuilder.build());
        }
    }
}
