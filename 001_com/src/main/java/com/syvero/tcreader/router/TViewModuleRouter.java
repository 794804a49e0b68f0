/*
 * Opens the toon tviewProvider /operateDialogs route with the caller's context and dialog bean
 * under the keys "context" and "operateBean". It returns the router's promise without calling it,
 * so the caller subscribes to get the chosen index.
 */
package com.syvero.tcreader.router;

import android.content.Context;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.operators.CPromise;
import com.syvero.toon.view.bean.TOperateDialogBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 调用界面模块（toon://tviewProvider）的路由。
 */
public class TViewModuleRouter {

    /**
     * 显示操作选项对话框，resolve 用户点的选项序号（Integer）。
     */
    public CPromise<Integer> operateDialogs(Context context, TOperateDialogBean operateBean) {
        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("operateBean", operateBean);
        return AndroidRouter.open("toon", "tviewProvider", "/operateDialogs", params);
    }
}
