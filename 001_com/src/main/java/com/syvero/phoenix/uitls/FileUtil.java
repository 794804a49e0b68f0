/*
 * Deletes a file or a directory tree depth-first, so each directory is emptied before its own
 * delete is attempted.
 */
package com.syvero.phoenix.uitls;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具：删除单个文件，或连同其内容删除一个目录。
 */
public class FileUtil {

    /**
     * 删除目录（含其中全部文件和子目录）；路径为文件时只删该文件。
     */
    public boolean deletePath(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        return deleteFile(new File(dir));
    }

    /**
     * 删除文件或目录（递归）；不存在时返回 false。
     */
    public boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Null for a plain file or an unlistable directory; child results are ignored, so the
        // return reflects only this path's own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
