package com.syvero.tdns.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 以 UTF-8 整体读写文本文件（本地 HTTP_DNS 数据）。
 */
public class FileReaderWirter {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 读取整个文件；文件不存在或读取失败时返回 ""
     */
    public static String readToString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), UTF8);
        } catch (IOException e) {
            ALog.e("FileReaderWirter", "read " + path, e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * 用 content 覆盖文件（先写临时文件再改名，读者不会读到半个文件）；成功返回 true
     */
    public static synchronized boolean writeToString(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(path + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write((content == null ? "" : content).getBytes(UTF8));
            out.flush();
        } catch (IOException e) {
            ALog.e("FileReaderWirter", "write " + path, e);
            return false;
        } finally {
            close(out);
        }
        return tmp.renameTo(file);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
