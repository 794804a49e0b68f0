/*
 * A thin subclass of TaskDispatcher whose only addition, postMain, forwards to the inherited
 * postMainDelayed with zero delay.
 */
package com.syvero.taccount.utils;

import com.syvero.tdispatcher.TaskDispatcher;

/**
 * 账户模块的线程分发：就是 TaskDispatcher（本类继承它），另加"投递到主线程"的短名。
 */
public class DispatcherProxy extends TaskDispatcher {

    /**
     * 投递到主线程的消息队列，在当前消息处理完之后执行（在主线程调用时也不会立即执行）。
     */
    public static void postMain(Runnable runnable) {
        postMainDelayed(runnable, 0);
    }
}
