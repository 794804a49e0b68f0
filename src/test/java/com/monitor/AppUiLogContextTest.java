/*
 * Installs an AppUiLogContext as BlockCanary's context, passes four blocks of falling cost
 * directly to onBlock, and reads the log priorities written under the "AppUiLog" tag.
 */
package com.monitor;

import com.github.moduth.blockcanary.BlockCanaryInternals;
import com.github.moduth.blockcanary.internal.BlockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A block found by BlockCanary reaches the app's monitor context, which logs it by its cost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUiLogContextTest {

    /**
     * item.type is the Android log priority of each entry, in the order the entries were written.
     */
    private static List<Integer> levels() {
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppUiLog")) {
            levels.add(item.type);
        }
        return levels;
    }

    @Test
    public void blocksAreLoggedByCostTier() {
        AppUiLogContext context = new AppUiLogContext(RuntimeEnvironment.getApplication());
        BlockCanaryInternals.setContext(context);
        for (long cost : new long[]{70, 40, 20, 10}) {
            BlockInfo block = new BlockInfo();
            block.timeCost = cost;
            context.onBlock(RuntimeEnvironment.getApplication(), block);
        }

        // In Android priorities, 6 is ERROR, 5 is WARN and 3 is DEBUG. Costs 70, 40 and 20 each
        // log at a lower level in turn, and cost 10 logs nothing, so four blocks give three
        // entries.
        assertEquals("[6, 5, 3]", levels().toString());
    }
}
