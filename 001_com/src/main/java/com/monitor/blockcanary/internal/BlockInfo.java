/*
 * Read-only wrapper that forwards the time cost and the text form of the library's block record; a
 * null record makes both calls throw NullPointerException.
 */
package com.monitor.blockcanary.internal;

/**
 * 一次卡顿的信息：包装 BlockCanary（com.github.moduth.blockcanary）分析出的 BlockInfo。
 */
public class BlockInfo {

    private final com.github.moduth.blockcanary.internal.BlockInfo mInfo;

    public BlockInfo(com.github.moduth.blockcanary.internal.BlockInfo info) {
        mInfo = info;
    }

    /**
     * 主线程耗时，毫秒。
     */
    public long getTimeCost() {
        return mInfo.timeCost;
    }

    @Override
    public String toString() {
        return mInfo.toString();
    }
}
