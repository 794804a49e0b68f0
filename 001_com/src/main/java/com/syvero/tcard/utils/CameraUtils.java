/*
 * Starts the crop screen through one shared instance: startPhotoZoom checks its inputs, packs the
 * source path, output URI, copy folder and target size into an Intent, and launches it for a
 * result, so the caller receives the outcome in onActivityResult under the given request code.
 */
package com.syvero.tcard.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 名片模块的图片裁剪：把图片居中裁成给定宽高比并缩放到给定大小，写到目标地址；
 * 完成后以 RESULT_OK 交回 requestCode。
 */
public class CameraUtils {

    private static final CameraUtils INSTANCE = new CameraUtils();

    public static CameraUtils getIntance() {
        return INSTANCE;
    }

    /**
     * @param source  原图
     * @param output  裁剪结果（file: 地址）
     * @param bigDir  原图副本所在的目录
     */
    public void startPhotoZoom(File source, Uri output, String bigDir, int width, int height, Activity activity,
                               int requestCode) {
        // A null activity, source or output throws before anything starts; bigDir, width and
        // height are passed on unchecked.
        if (activity == null || source == null || output == null) {
            throw new IllegalArgumentException("an activity, a picture and an output are required to crop");
        }
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_SOURCE, source.getAbsolutePath());
        intent.putExtra(CropImageActivity.EXTRA_OUTPUT, output);
        intent.putExtra(CropImageActivity.EXTRA_BIG_DIR, bigDir);
        intent.putExtra(CropImageActivity.EXTRA_WIDTH, width);
        intent.putExtra(CropImageActivity.EXTRA_HEIGHT, height);
        activity.startActivityForResult(intent, requestCode);
    }
}
