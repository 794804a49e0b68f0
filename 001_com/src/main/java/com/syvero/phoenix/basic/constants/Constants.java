/*
 * Keeps string and int constants for the splash module and builds paths for cached welcome-page
 * files on external storage. getWelcomePageDataPath appends a fixed folder to getSDPath. getSDPath
 * gives an empty string when storage is not mounted, so the result then starts at the filesystem
 * root.
 */
package com.syvero.phoenix.basic.constants;

import android.os.Environment;

import java.io.File;

public class Constants {

    public static final String SPLASH_ROUTER = "otm.temail.manage";//启动页路由
    public static final String LEGO_BASE_PATH = "/com_syvero_tsplash"; //lego包名
    public static final String PHOENIX_PATH = "/msgSeal/"; //TCache的根路径
    public static final String WELCOME_PAGE_DATA_FILE_PATH = "splash/"; //欢迎页缓存文件路径
    public static final String WELCOME_PAGE_DATA_FILE_SUFFIX = ".img";  //欢迎页缓存文件后缀
    public static final String WELCOME_PAGE_GIF = "gif";
    public static final String WELCOME_PAGE_PNG = "img";

    public static final int OK_RESULT_CODE = 0;

    public static final String NO_WELCOME_PAGE = "noPage";//无欢迎页

    public static String getWelcomePageDataPath() {
        return getSDPath()+ "/msgSeal/splash/";
    }

    public static String getWelcomePageDataFileName(String cardID) {
        // Prefixing the current milliseconds makes each saved name differ. For example, card "c1"
        // saved at 1000 ms gives "1000_c1.img".
        return System.currentTimeMillis()+ "_" + cardID + ".img";
    }

    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        // Returns an empty string rather than null when no storage is mounted, so callers can
        // concatenate without a null check.
        return sdDir != null ? sdDir.toString() : "";
    }
}
