/*
 * Runs a crop inside onCreate without showing any UI. It reads the source path, the output Uri, an
 * optional copy directory and the target size from the launching Intent. It can copy the original
 * into that directory, then has Pictures.cropTo write the cropped JPEG to the output path, sets a
 * result and finishes at once. Any IOException on the way is logged and becomes RESULT_CANCELED.
 */
package com.syvero.tcard.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsatec.common.util.log.IMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片（{@link CameraUtils#startPhotoZoom}）：原图复制一份到大图目录，居中裁剪缩放后写到目标地址，
 * 以 RESULT_OK（目标地址在 data 中）返回；原图读不了或目标写不了时 RESULT_CANCELED。
 */
public class CropImageActivity extends Activity {

    /**
     * Intent extra keys read in onCreate; they are package-private so code in this package can
     * build the launching Intent with the same strings.
     */
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_BIG_DIR = "big_dir";
    static final String EXTRA_WIDTH = "width";
    static final String EXTRA_HEIGHT = "height";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String source = intent.getStringExtra(EXTRA_SOURCE);
        Uri output = intent.getParcelableExtra(EXTRA_OUTPUT);
        String bigDir = intent.getStringExtra(EXTRA_BIG_DIR);
        try {
            // A missing output Uri, or one without a path, is thrown as IOException so it takes
            // the same cancel path as a failed crop.
            if (output == null || output.getPath() == null) {
                throw new IOException("no crop output");
            }
            // The copy is optional: a null or empty directory skips it, and the copy keeps the
            // source file's name.
            if (!TextUtils.isEmpty(bigDir)) {
                copy(new File(source), new File(bigDir, new File(source).getName()));
            }
            // Width or height falls back to 0 when absent, and then cropTo skips cropping and only
            // re-encodes the image as JPEG.
            Pictures.cropTo(source, new File(output.getPath()), intent.getIntExtra(EXTRA_WIDTH, 0),
                    intent.getIntExtra(EXTRA_HEIGHT, 0));
            // The same output Uri is handed back as the result data.
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException e) {
            IMLog.log_e("CropImageActivity", e, "crop failed");
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Copies the bytes of from into to, creating to's parent directories first. A copy onto the
     * same path is skipped because opening the FileOutputStream would truncate the source before
     * it is read.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.equals(to)) {
            return;
        }
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
