package com.syvero.tcard.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calsatec.common.util.log.IMLog;
import com.syvero.standin.DeviceCamera;
import com.syvero.tcard.configs.CardCommonFilePathConfig;

import java.io.File;
import java.io.IOException;

/**
 * 拍照（{@link GetPhotoWay#takePhoto}）：用相机（stubs 中的 DeviceCamera）拍照存到名片图片目录，
 * 需要时居中裁剪，以 RESULT_OK 和 "imageUrlListBean" 返回；拍不到时 RESULT_CANCELED。
 */
public class TakePhotoActivity extends Activity {

    static final String EXTRA_CROP = "crop";
    static final String EXTRA_WIDTH = "width";
    static final String EXTRA_HEIGHT = "height";
    static final String EXTRA_COUNT = "count";
    /**
     * Public so callers can read the list back from the result Intent under this key.
     */
    public static final String RESULT_IMAGES = "imageUrlListBean";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean crop = intent.getBooleanExtra(EXTRA_CROP, false);
        int width = intent.getIntExtra(EXTRA_WIDTH, 0);
        int height = intent.getIntExtra(EXTRA_HEIGHT, 0);
        // Defaults to 1 when the extra is absent.
        int count = intent.getIntExtra(EXTRA_COUNT, 1);
        ImageUrlListBean list = new ImageUrlListBean();
        File dir = new File(CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_BIG);
        for (int i = 0; i < count; i++) {
            // The loop index in the name keeps the files distinct when two shots land in the same
            // millisecond.
            File photo = new File(dir, "photo_" + System.currentTimeMillis() + "_" + i + ".jpg");
            // A failed shot is skipped, so the list can hold fewer than count paths.
            if (!DeviceCamera.takePicture(photo)) {
                continue;
            }
            try {
                if (crop) {
                    // Source and target are the same file, so the cropped JPEG replaces the
                    // original photo.
                    Pictures.cropTo(photo.getAbsolutePath(), photo, width, height);
                }
                list.getImageUrlBeans().add(new ImageUrlBean(photo.getAbsolutePath()));
            } catch (IOException e) {
                IMLog.log_e("TakePhotoActivity", e, "photo failed");
            }
        }
        if (list.getImageUrlBeans().isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(RESULT_IMAGES, list);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
