/*
 * Deletes each file in the reader's cache directory at startup; cacheDir creates the directory
 * first if it is missing. Failed deletes are ignored, non-empty subdirectories stay, and a null
 * listing deletes nothing.
 */
package com.syvero.tcreader.provider;

import android.app.Application;

import java.io.File;

/**
 * 名片阅读器模块的启动初始化（TmailInitManager.initMainTmail）：清空阅读器的名片缓存目录
 * （从地址读到的 vCard 只在一次阅读中使用）。
 */
public class TCReaderApplicationInit {

    public void applicationInit(Application application) {
        File dir = TcreaderProvider.cacheDir(application);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
