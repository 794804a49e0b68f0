/*
 * On startup creates both image cache folders, then deletes plain files in the compress folder
 * whose last modification is older than KEEP_MILLIS; subfolders are left alone.
 */
package com.syvero.tcard.provider;

import android.app.Application;

import com.syvero.tcard.configs.CardCommonFilePathConfig;

import java.io.File;

/**
 * 名片模块的启动初始化（TmailInitManager.initMainTmail）：建好名片图片目录，
 * 并清掉压缩目录中超过 {@link #KEEP_MILLIS} 的旧图片（上传后就不再需要）。
 */
public class TCardApplicationInit {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000; the L suffix keeps the
     * product in long arithmetic.
     */
    static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public void applicationInit(Application application) {
        new File(CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_BIG).mkdirs();
        File compress = new File(CardCommonFilePathConfig.DIR_APP_CACHE_IMAGE_COMPRESS);
        compress.mkdirs();
        File[] files = compress.listFiles();
        long now = System.currentTimeMillis();
        // listFiles returns null when the folder could not be created or read, and cleanup is then
        // skipped.
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && now - file.lastModified() > KEEP_MILLIS) {
                    file.delete();
                }
            }
        }
    }
}
