/*
 * Supplies block-monitoring settings through BlockCanaryContext overrides and logs each reported
 * block at a level chosen by how long it took. The Application passed to the constructor is the
 * only state, and only provideQualifier uses it, to read the package's version data. The other
 * overrides return fixed values or defer to the base class, and upload leaves the zipped block
 * files untouched.
 */
package com.monitor;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.monitor.blockcanary.BlockCanaryContext;
import com.monitor.blockcanary.internal.BlockInfo;

import java.io.File;

public class AppUiLogContext extends BlockCanaryContext {

    private static final String TAG = "AppUiLog";

    private final Application appContext;

    public AppUiLogContext(Application appContext){
        this.appContext=appContext;
    }

    //配置当前APP版本号
    //以 appVersionCode_appVersionName 的形式提供
    @Override
    public String provideQualifier() {
        // Starting from an empty string means a failed lookup yields "" rather than null.
        String qualifier = "";
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
            // For example, versionCode 12 and versionName "1.2.0" give "12_1.2.0".
            qualifier += info.versionCode + "_" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only logged, so callers get the empty qualifier and monitoring
            // continues.
            Log.e(TAG, "provideQualifier exception", e);
        }
        return qualifier;
    }

    //配置 user id
    //这里使用当前进程的 pid
    @Override
    public String provideUid() {
        // The pid is new for each process start, so this value identifies a process run, not a
        // person.
        return String.valueOf(android.os.Process.myPid());
    }

    //配置 当前设备的网络连接类型
    @Override
    public String provideNetworkType() {
        return super.provideNetworkType();
    }

    //配置 持续监控多长时间
    @Override
    public int provideMonitorDuration() {
        return 9999;
    }

    //配置 卡顿阈值, 单位毫秒
    @Override
    public int provideBlockThreshold() {
        // The value is 16 milliseconds.
        return 16;
    }

    //配置 是否显示通知栏
    @Override
    public boolean displayNotification() {
        return false;
    }

    //配置 是否调试中停止 BlockCanary
    @Override
    public boolean stopWhenDebugging() {
        return false;
    }

    //配置 保存Block信息的本地存储位置
    @Override
    public String providePath() {
        return "/toon/toon block/";
    }

    //log文件超过多大时删除,单位:Bytes
    @Override
    public long getLogFileSize() {
        // The value 8388608 is 8 × 1024 × 1024 bytes, or 8 MiB.
        return 8388608L;
    }

    //上传Block信息, 这里不做处理
    //此时的 file 实参是一个压缩包, 压缩了该app所有的 Block 信息文件
    @Override
    public void upload(File zippedFile) {
    }

    //按卡顿时长分级输出日志
    @Override
    public void onBlock(Context context, BlockInfo blockInfo) {
        // The branches are checked from the longest time down, so each block gets exactly one
        // level. A block of 70 ms logs as an error, 40 ms as a warning and 20 ms as debug.
        // Anything under 16 ms is not logged.
        if (blockInfo.getTimeCost() >= 64) {
            Log.e(TAG, blockInfo.toString());
        } else if (blockInfo.getTimeCost() >= 32) {
            Log.w(TAG, blockInfo.toString());
        } else if(blockInfo.getTimeCost() >= 16) {
            Log.d(TAG, blockInfo.toString());
        }
    }
}
