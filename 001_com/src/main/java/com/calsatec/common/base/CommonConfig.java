/*
 * Computes the app's root storage folder once and derives its cache, log, file, camera and video
 * subpaths from it as string constants.
 */
package com.calsatec.common.base;

import android.content.Context;
import android.os.Environment;

import com.syvero.tutils.TAppManager;

import java.io.File;

/**
 * 公共配置：应用的本地文件目录。
 */
public final class CommonConfig {

    private CommonConfig() {
    }

    /**
     * 应用文件目录：应用已初始化时位于应用专属的外部存储目录（没有时用内部存储），
     * 否则位于外部存储下的 msgseal 目录。各目录由使用者按需创建。
     */
    public static final class Tmail_File_Path {

        private Tmail_File_Path() {
        }

        /**
         * Computed when the nested class first loads; the value, including the fallback, is then
         * fixed for the whole process.
         */
        public static final String DIR_APP_ROOT = rootDir();
        public static final String DIR_APP_CACHE = DIR_APP_ROOT + "/cache";
        public static final String DIR_APP_LOG = DIR_APP_ROOT + "/log";
        public static final String DIR_APP_CACHE_FILE = DIR_APP_CACHE + "/file";
        public static final String DIR_APP_CACHE_CAMERA = DIR_APP_CACHE + "/camera";
        public static final String DIR_APP_CACHE_VIDEO = DIR_APP_CACHE + "/video";

        private static String rootDir() {
            // The application context comes from TAppManager; null means the app context is not
            // available yet.
            Context context = TAppManager.getContext();
            if (context != null) {
                File dir = context.getExternalFilesDir(null);
                // getExternalFilesDir returns null when external storage is unavailable, so the
                // internal files folder is used instead.
                if (dir == null) {
                    dir = context.getFilesDir();
                }
                return dir.getAbsolutePath();
            }
            // Used only without a context: a msgseal folder under the shared external storage
            // root.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/msgseal";
        }
    }
}
