/*
 * Mirrors the library's four loading callbacks, except that failures arrive without a reason
 * because ToonImageLoader drops it.
 */
package com.syvero.toon.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载过程的回调（主线程）。地址为空时直接 onLoadingComplete，loadedImage 为 null。
 */
public interface ToonImageLoaderListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
