package com.syvero.card.router;

import com.solbeto.router.AndroidRouter;
import com.solbeto.router.operators.CPromise;

import java.util.HashMap;
import java.util.Map;

/**
 * 名片模块调用消息模块的路由（tmail://message）。
 */
public class MessageModuleRouter {

    private static final String SCHEME = "tmail";
    private static final String HOST = "message";

    /**
     * 以 temail 的身份把本地文件 path 上传到云端，resolve 云端地址。
     */
    public CPromise<String> uploadFile(String temail, String path) {
        Map<String, Object> params = new HashMap<>();
        params.put("temail", temail);
        params.put("filePath", path);
        // The path and the keys "temail" and "filePath" must match what the message module reads.
        return AndroidRouter.open(SCHEME, HOST, "/uploadFile", params);
    }
}
