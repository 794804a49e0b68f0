package com.calsatec.module.utils.icloud.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，用于由云端地址得到本地缓存文件名。
 */
public class MD5Utils {

    /**
     * data 的 MD5，32 位小写十六进制；data 为 null 时为空串。
     *
     * @throws NoSuchAlgorithmException 本机没有 MD5 时（调用方据此改用 hashCode 命名）
     */
    public static String md5ReStr(byte[] data) throws NoSuchAlgorithmException {
        if (data == null) {
            return "";
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
