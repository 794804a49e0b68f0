/*
 * Shrinks a picture file into a JPEG whose longer side is at most 1280 pixels and returns the new
 * file's path. compressBitmap only wraps compress in a LocalPromise, so the file is read when the
 * caller runs the promise. compress decodes in two passes (size first, then a subsampled bitmap),
 * scales if the result is still too large, and writes it under the compress cache directory.
 */
package com.syvero.card.router;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solbeto.router.operators.CPromise;
import com.syvero.tcard.configs.CardCommonFilePathConfig;
import com.syvero.tcard.utils.Pictures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * 名片模块的图片处理：压缩图片（长边不超过 {@link #MAX_SIDE} 像素的 JPEG，放在压缩目录）。
 */
public class ImageModuleRouter {

    static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 压缩 path 处的图片，resolve 压缩后文件的路径；文件不存在或不是图片时 reject。
     */
    public CPromise<String> compressBitmap(final String path) {
        return new LocalPromise<>("image://compressBitmap", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return compress(path);
            }
        });
    }

    static String compress(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("no picture at " + path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        Pictures.decode(path, bounds);
        // Doubles the sample until the subsampled long side fits: a 4000×3000 picture gives 4000,
        // then 2000, then 1000 ≤ 1280, so sample ends at 4.
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = Pictures.decode(path, options);
        // An undecodable file becomes an IOException, which the promise passes on as a reject.
        if (bitmap == null) {
            throw new IOException(path + " is not a picture");
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Covers a decoded bitmap that is still too large: for 1600×1200 the scale is 0.8, giving
        // 1280×960.
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File dir = new File(CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_COMPRESS);
        dir.mkdirs();
        // The timestamp keeps names apart, and only the last extension is dropped, so IMG_1.png
        // becomes <millis>_IMG_1.jpg.
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(path).getName().replaceAll("\\.\\w+$", "") + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        }
        return out.getAbsolutePath();
    }
}
