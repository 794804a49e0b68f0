package com.syvero.tcard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片的读取（从文件流解码）、居中裁剪与保存。
 */
public final class Pictures {

    private Pictures() {
    }

    /**
     * 解码 path 处的图片（options 可为 null，只读尺寸时返回 null）；读不了时为 null。
     */
    public static Bitmap decode(String path, BitmapFactory.Options options) {
        // A missing or unreadable file gives null instead of an exception; cropTo turns that null
        // into an IOException.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 把 source 居中裁成 width:height 的比例并缩放到 width x height（宽或高不大于 0 时不裁剪），
     * 以 JPEG 写到 target。
     */
    static void cropTo(String source, File target, int width, int height) throws IOException {
        Bitmap bitmap = decode(source, null);
        if (bitmap == null) {
            throw new IOException(source + " is not a picture");
        }
        if (width > 0 && height > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cropW = w;
            // The crop box first takes the full width and the height that matches width:height; if
            // that is taller than the image, it takes the full height instead. Example: a 1000x800
            // image with target 300x300 gives cropH 1000 > 800, so cropH = 800, cropW = 800 and
            // the offset is (100, 0).
            int cropH = Math.round((float) w * height / width);
            if (cropH > h) {
                cropH = h;
                cropW = Math.round((float) h * width / height);
            }
            // Halving the leftover space centers the box, and the scaled copy then measures
            // exactly width x height.
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            bitmap = Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        // getParentFile is null for a bare file name, so directory creation is skipped in that
        // case.
        File dir = target.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Always JPEG at quality 90, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
