/*
 * Subclasses implement only the two onCall methods, and callers may use either naming; an override
 * of onSuccess or onFailed that skips super never reaches the onCall method.
 */
package com.calsatec.sdk.http;

/**
 * 业务接口（TNService）的结果回调。成功时得到响应 JSON（{"meta":{...},"data":{...}}），失败时得到错误码与说明。
 * onSuccess / onFailed 是同一回调的另一种叫法，转给 onCallSuccess / onCallFailed。
 */
public abstract class BizCallback {

    public abstract void onCallSuccess(String json);

    public abstract void onCallFailed(int code, String msg);

    public void onSuccess(String json) {
        onCallSuccess(json);
    }

    public void onFailed(int code, String msg) {
        onCallFailed(code, msg);
    }
}
