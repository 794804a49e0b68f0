/*
 * Small static helpers. openFile and getString chain together: getString accepts the null that
 * openFile can return and closes the stream it is given.
 */
package com.syvero.tutils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读取与存储状态。
 */
public class FileUtils {

    /**
     * 打开文件读取；文件不存在或不是普通文件时返回 null。
     */
    public static InputStream openFile(String path) throws IOException {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // isFile is false for directories and missing paths, so both return null rather than
        // throw.
        if (!file.isFile()) {
            return null;
        }
        return new FileInputStream(file);
    }

    /**
     * 把流按 UTF-8 读完成字符串并关闭流；流为 null 时返回 null。
     */
    public static String getString(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after all bytes are read, keeps multibyte UTF-8 characters intact
            // even when they are split across 4096-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Closing in finally releases the stream even when a read fails; the IOException still
            // propagates.
            stream.close();
        }
    }

    /**
     * 外部存储（SD 卡）是否已挂载可写。
     */
    public static boolean checkSDCard() {
        // Only MEDIA_MOUNTED counts, so read-only mounts report false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
