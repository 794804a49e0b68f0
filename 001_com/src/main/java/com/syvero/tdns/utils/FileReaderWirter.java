/*
 * Reads and writes whole UTF-8 text files for local HTTP DNS data. Reads return "" on any
 * IOException, and writes return false.
 */
package com.syvero.tdns.utils;

import com.syvero.tutils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 以 UTF-8 整体读写文本文件（本地 HTTP_DNS 数据）。
 */
public class FileReaderWirter {
    /**
     * 读取整个文件；文件不存在或读取失败时返回 ""
     */
    public static String readToString(String path) {
        try {
            // A null result from FileUtils becomes "", so callers never see null.
            String text = FileUtils.getString(FileUtils.openFile(path));
            return text == null ? "" : text;
        } catch (IOException e) {
            ALog.e("FileReaderWirter", "read " + path, e);
            return "";
        }
    }

    /**
     * 用 content 覆盖文件（先写临时文件再改名，读者不会读到半个文件）；成功返回 true
     */
    public static synchronized boolean writeToString(String path, String content) {
        // The method is synchronized on the class, so two writers never use the same .tmp file at
        // the same time.
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first; if mkdirs fails, it shows up as a write
        // error below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(path + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            // Null content writes an empty file.
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ALog.e("FileReaderWirter", "write " + path, e);
            return false;
        }
        // The rename result is the method's result, so a failed rename returns false even after a
        // successful write.
        return tmp.renameTo(file);
    }
}
