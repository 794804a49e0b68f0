/*
 * Opens the gallery picker for pictures only, configured from the caller's single-or-multiple
 * choice, limit and earlier selection.
 */
package com.syvero.card.router.bean;

import android.app.Activity;

import com.syvero.toon.photo.gallery.GalleryActivity;
import com.syvero.toon.photo.gallery.GalleryConfig;

import java.util.ArrayList;

/**
 * 名片模块打开相册选图片：结果以 RESULT_OK 交回 requestCode，选中图片的路径在
 * Intent 的 "PHOTOS"（ArrayList&lt;String&gt;）中。
 */
public class PhotoMouduleRouter {

    /**
     * @param selected   已选中的图片路径（可为 null）
     * @param isSingle   是否只选一张（选中即返回）
     * @param maxCount   最多可选几张
     */
    public void openGalleryActivity(Activity activity, ArrayList<String> selected, boolean isSingle, int maxCount,
                                    int requestCode) {
        // A maxCount of zero or less is raised to 1, and video is switched off so that only
        // pictures can be picked.
        GalleryConfig config = new GalleryConfig.Build()
                .setSinglePhoto(isSingle)
                .setLimitPickPhoto(Math.max(1, maxCount))
                .setHasVideo(false)
                .setSelected(selected)
                .build();
        GalleryActivity.openActivity(activity, config, requestCode);
    }
}
