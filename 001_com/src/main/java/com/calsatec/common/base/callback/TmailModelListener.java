/*
 * Callback for server calls: success passes the parsed meta alongside the data, failure passes
 * only a numeric code.
 */
package com.calsatec.common.base.callback;

import com.calsatec.common.base.bean.TmailMetaBean;

/**
 * 服务端接口结果回调：成功时带响应的 meta 与解析出的数据（解析不到时可能为 null），失败时只带错误码。
 */
public interface TmailModelListener<T> {

    void onSuccess(TmailMetaBean meta, T data);

    void onFail(int errorCode);
}
