/*
 * Each block reported by BlockCanary arrives at the final onBlock override, is wrapped in this
 * package's BlockInfo and handed to the overridable onBlock, and then the log files are trimmed to
 * getLogFileSize. Trimming runs only when BlockCanaryInternals has a context.
 */
package com.monitor.blockcanary;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanaryInternals;
import com.monitor.blockcanary.internal.BlockInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 卡顿监控配置：在 BlockCanary 的 BlockCanaryContext 上增加日志总大小上限 {@link #getLogFileSize()}，
 * 并以本包的 {@link BlockInfo} 回调 {@link #onBlock(Context, BlockInfo)}。
 */
public class BlockCanaryContext extends com.github.moduth.blockcanary.BlockCanaryContext {

    /**
     * 卡顿日志文件总大小上限（字节），超过时从最旧的开始删除。
     */
    public long getLogFileSize() {
        return 10L * 1024 * 1024;
    }

    /**
     * 每次卡顿的回调，默认不处理。
     */
    public void onBlock(Context context, BlockInfo blockInfo) {
    }

    @Override
    public final void onBlock(Context context, com.github.moduth.blockcanary.internal.BlockInfo blockInfo) {
        onBlock(context, new BlockInfo(blockInfo));
        if (BlockCanaryInternals.getContext() != null) {
            trimLogFiles(BlockCanaryInternals.getLogFiles(), getLogFileSize());
        }
    }

    /**
     * 文件总大小超过 limit 时按修改时间从旧到新删除，直到不超过。
     */
    static void trimLogFiles(File[] files, long limit) {
        if (files == null || files.length == 0) {
            return;
        }
        // Sorting a copy leaves the caller's array untouched and puts the oldest files first.
        File[] sorted = files.clone();
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : sorted) {
            total += file.length();
        }
        for (File file : sorted) {
            if (total <= limit) {
                break;
            }
            long size = file.length();
            // A file that cannot be deleted keeps its size in the total and the loop moves on. For
            // example, with 12 MB in 1 MB files and a 10 MB limit, the two oldest files are
            // deleted and the loop stops at 10 MB.
            if (file.delete()) {
                total -= size;
            }
        }
    }
}
