/*
 * Performs the app's startup initialisation in onCreate and releases skin state in onDestroy.
 * onCreate stores the application first, because the helper methods read mApplication. It then
 * sets up the context utilities and HTTP DNS, using the domain from manifest meta-data. Files, the
 * crash dump path, the image loader and the channel marker follow, then temail accounts, font,
 * device id, skin, notifications and the CP listener. The last step preloads the session list on a
 * background task and hands the result to the main thread.
 */
package com.calsatec.lego;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syvero.tdispatcher.TaskDispatcher;
import com.syvero.tdns.HttpDns;
import com.syvero.tebackup.interfaces.ICPListener;
import com.syvero.toon.imageloader.ToonImageConfig;
import com.syvero.toon.imageloader.ToonImageLoader;
import com.syvero.toon.imageloader.ToonUnlimitedDiskCache;
import com.syvero.toon.imageloader.ToonUsingFreqLimitedMemoryCache;
import com.syvero.tskin.provider.SkinProvider;
import com.syvero.tutils.TAppManager;
import com.syvero.tutils.TSystemUtil;
import com.syvero.tutils.ThreadPool;
import com.syvero.tutils.font.FontConvertUtil;
import com.calsatec.common.base.CommonConfig;
import com.calsatec.common.util.IMContextUtils;
import com.calsatec.common.util.SharedPreferencesUtil;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TemailProvider;
import com.calsatec.module.TmailInitManager;
import com.calsatec.module.crashdump.CrashDump;
import com.calsatec.module.utils.NotificationUtils;
import com.calsatec.notification.business.BusinessNoticeHelper;
import com.calsatec.notification.business.newfriends.NewFriendsProvider;
import com.calsatec.sdk.message.CTNSession;
import com.calsatec.sdk.services.NativeApiServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 应用启动时执行的初始化任务
 */

public class TemailTask {

    private Application mApplication;
    private SkinProvider mSkinProvider;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the cap given to the frequency-limited memory cache.
     */
    private static final int MEMORY_CACHE_SIZE_MAX = 10 * 1024 * 1024;      //内存使用上限
    /**
     * Passed with the height as the memory-cache size limit of 240 by 240.
     */
    private static final int MAX_IMG_W_FOR_MEMORY_CACHE = 240;   //内存缓存可缓存的最大图宽
    private static final int MAX_IMG_H_FOR_MEMORY_CACHE = 240;   //内存缓存可缓存的最大图高
    private static final int THREAD_POOL_MAX = 5;                 //工作线程数

    public void onCreate(Application application) {
        this.mApplication = application;
        TAppManager.initApp(application);
        IMContextUtils.initApp(application);
        // Read after TAppManager.initApp has received the application. The same string feeds both
        // HTTP DNS and the native smart-DNS loader, so both use one base domain.
        String basicDomain = TAppManager.getStringMetaData("dns_basic_domain");
        HttpDns.init(application, basicDomain);

        NativeApiServices.loadSmartDns(basicDomain);

        //额外的App配置
        initExtraAppConfigs();

        new TmailInitManager().initAppTmail(application);

        //字体设置
        FontConvertUtil.initConvert(application.getApplicationContext(), String.valueOf(FontConvertUtil.mLevel));

        // A device id is generated only when none is stored, then saved, so later launches reuse
        // the first value.
        String uuid = SharedPreferencesUtil.getInstance().getDeviceId();
        if (TextUtils.isEmpty(uuid)) {
            uuid = TSystemUtil.getDeviceId(application);
            SharedPreferencesUtil.getInstance().putDeviceId(uuid);
        }

        mSkinProvider = new SkinProvider();
        mSkinProvider.loginInitSkin(application);

        //取消所有通知栏消息
        NotificationUtils.getInstance().cancelAll();
        initCPListener();

        //预加载会话列表
        TaskDispatcher.exec(new Runnable() {
            @Override
            public void run() {
                final List<CTNSession> sessionList = BusinessNoticeHelper.preLoadSession();
                ThreadPool.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        BusinessNoticeHelper.mPreLoadCache = sessionList;
                    }
                });
            }
        });
    }


    /**
     * 初始化App中一些额外的配置
     */
    private void initExtraAppConfigs() {
        //初始化一些额外文件目录
        initFile();
        //设置Crash文件目录
        initCrashDump();
        //初始化图片加载框架
        initImageLoader();
        //初始化渠道ID
        initChannelId();
    }

    /**
     * 初始化图片加载框架
     */
    public void initImageLoader() {

        // Images go to an unlimited disk cache in the app cache directory. The pool runs 5 threads
        // at minimum priority and processes downloads in FIFO order.
        File diskCacheFile = new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE);
        //1.全局ToonImageConfig参数
        ToonImageConfig config;
        config = new ToonImageConfig.Builder(mApplication)
                .threadPoolSize(THREAD_POOL_MAX)                            //线程池内线程数
                .threadPriority(Thread.MIN_PRIORITY)                        //线程优先级
                .memoryCache(new ToonUsingFreqLimitedMemoryCache(MEMORY_CACHE_SIZE_MAX))    //内存缓存方式
                .memoryCacheExtraOptions(MAX_IMG_W_FOR_MEMORY_CACHE, MAX_IMG_H_FOR_MEMORY_CACHE)    //设置内存缓存可缓存的最大图尺寸
                .tasksProcessingOrder(ToonImageConfig.TQueueProcessingType.FIFO)    //图片下载顺序
                .diskCache(new ToonUnlimitedDiskCache(diskCacheFile))       //磁盘缓存方式
                .build();

        //2.配置ToonImageLoader
        ToonImageLoader.getInstance().init(config);
    }

    private void initFile() {
        // Creates <files dir>/backUp when it is missing and stores that path under "backUpPath" in
        // shared preferences.
        String path = mApplication.getFilesDir().getPath() + File.separator + "backUp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        SharedPreferencesUtil.getInstance().setObject("backUpPath", path);
    }

    /**
     * 初始化CrashDump
     */
    private void initCrashDump() {
        // Calendar months start at 0, hence the +1, so the first month of a year is written as
        // "-01-". Each Calendar.getInstance call reads the clock separately, and Locale.CHINA
        // fixes the number formatting.
        String fileName = String.format(Locale.CHINA, "imlog%4d-%02d-%02d_crash.txt", Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE));
        CrashDump.init(CommonConfig.Tmail_File_Path.DIR_APP_LOG + File.separator + fileName);
    }

    /**
     * 在这里释放资源
     */
    public void onDestroy() {
        // Skips cleanup when onCreate never ran, since mApplication is set only there.
        if (mApplication != null) {
            mSkinProvider.exitCleanSkin(mApplication);
        }
    }

    /**
     * 设置监听CP事件的监听
     */
    private void initCPListener() {
        // Each callback receives one temail and wraps it in a single-element list for the
        // provider. A backup also starts binding a mobile number to that temail.
        MessageModel.getInstance().addCPListener(new ICPListener() {
            @Override
            public void onCPBackup(String tmail) {
                ArrayList<String> temailList = new ArrayList<>();
                temailList.add(tmail);
                new TemailProvider().makeCerSuccess(temailList);

                //触发绑定手机号
                new NewFriendsProvider().bindTemailMobile(tmail);
            }

            @Override
            public void onCPImport(String tmail) {
                ArrayList<String> temailList = new ArrayList<>();
                temailList.add(tmail);
                new TemailProvider().importCertSuccess(mApplication, temailList);
            }

        });
    }

    /**
     * 从AndroidManifest.xml文件中获取渠道信息并创建文件
     */
    private void initChannelId() {
        try {
            String channelId = null;
            ApplicationInfo info = null;
            PackageManager pm = mApplication.getPackageManager(); // 获得PackageManager对象
            if (null != pm) {
                // 获得AndroidManifest.xml里的Application节点下的meta_data节点的内容
                info = pm.getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA); // 获得ApplicationInfo的实例
                if (null != info) {
                    if (null != info.metaData) {
                        channelId = info.metaData.getString("MSGSEAL_APP_CHANNEL");
                    }
                }
            }

            // With channel id "abc", the result is an empty file abc.ch in the channel directory
            // under the cache-file path.
            if (!TextUtils.isEmpty(channelId)) {
                File channelDir = new File(CommonConfig.Tmail_File_Path.DIR_APP_CACHE_FILE + "/channel");
                // Existing files and the directory itself are deleted before the directory is
                // recreated, so earlier channel markers are removed and normally only the current
                // one remains.
                if (channelDir.exists()) {
                    File[] oldFiles = channelDir.listFiles();
                    if (oldFiles != null) {
                        for (File oldFile : oldFiles) {
                            oldFile.delete();
                        }
                    }
                    channelDir.delete();
                }
                channelDir.mkdirs();

                String file = channelDir.getAbsolutePath() + "/" + channelId + ".ch";
                File videoFile = new File(file);
                try {
                    videoFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
