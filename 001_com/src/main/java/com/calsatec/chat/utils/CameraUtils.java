/*
 * Singleton that adds photo helpers to the card module's CameraUtils. takePhoto makes sure the
 * target directory exists and starts PhotoRecorderActivity in photo mode with the target path, and
 * the caller gets the result under requestCode. refreshingMediaScanner then broadcasts the saved
 * file to the media scanner.
 */
package com.calsatec.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calsatec.chat.utils.video.PhotoRecorderActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息模块的拍照工具，在名片模块的同名工具（裁剪图片 startPhotoZoom）之上加：照片文件名、拍照
 * （打开 {@link PhotoRecorderActivity} 的拍照模式，结果以 record_type 2 与 camera_path 交回 requestCode），
 * 以及让系统图库收录新文件。
 */
public class CameraUtils extends com.syvero.tcard.utils.CameraUtils {

    /**
     * Shared instance created when the class loads and returned by getIntance.
     */
    private static final CameraUtils INSTANCE = new CameraUtils();

    public static CameraUtils getIntance() {
        return INSTANCE;
    }

    /**
     * 新照片的文件名（不带后缀）：IMG_年月日_时分秒_毫秒
     */
    public String getCameraName() {
        // Locale.US keeps the digits in ASCII whatever the device language. The millisecond field
        // separates photos taken within the same second.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * 拍一张照片存到 cameraPath（cameraDir 为其目录，需要时建出）
     */
    public void takePhoto(String cameraDir, String cameraPath, Activity activity, int requestCode) {
        // Throws instead of launching the recorder with no place to save.
        if (activity == null || TextUtils.isEmpty(cameraPath)) {
            throw new IllegalArgumentException("an activity and a photo path are required to take a photo");
        }
        if (!TextUtils.isEmpty(cameraDir)) {
            // The mkdirs result is not checked; a directory that already exists is fine.
            new File(cameraDir).mkdirs();
        }
        Intent intent = new Intent(activity, PhotoRecorderActivity.class);
        intent.putExtra(PhotoRecorderActivity.EXTRA_MODE, PhotoRecorderActivity.MODE_PHOTO);
        intent.putExtra(PhotoRecorderActivity.EXTRA_CAMERA_PATH, cameraPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 通知媒体库收录 path 处的新文件（照片、视频），使其出现在系统图库中
     */
    public static void refreshingMediaScanner(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
