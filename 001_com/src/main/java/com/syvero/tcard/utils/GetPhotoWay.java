package com.syvero.tcard.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 取图片的方式之一：拍照。结果以 RESULT_OK 交回 requestCode，Intent 的 "imageUrlListBean"
 * （{@link ImageUrlListBean}）里是照片的本地路径。
 */
public class GetPhotoWay {

    private static final GetPhotoWay INSTANCE = new GetPhotoWay();

    public static GetPhotoWay getInstance() {
        return INSTANCE;
    }

    /**
     * 拍 count 张照片；crop 为 true 时每张裁成 width x height（居中裁剪）。
     */
    public void takePhoto(Activity activity, boolean crop, int width, int height, int count, int requestCode) {
        // Fails fast on null, because both building the Intent and receiving the result need the
        // activity.
        if (activity == null) {
            throw new IllegalArgumentException("an activity is required to take a photo");
        }
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra(TakePhotoActivity.EXTRA_CROP, crop);
        intent.putExtra(TakePhotoActivity.EXTRA_WIDTH, width);
        intent.putExtra(TakePhotoActivity.EXTRA_HEIGHT, height);
        // The count is clamped to at least 1, so 0 or -3 becomes 1 and the activity always tries
        // one shot.
        intent.putExtra(TakePhotoActivity.EXTRA_COUNT, Math.max(1, count));
        activity.startActivityForResult(intent, requestCode);
    }
}
