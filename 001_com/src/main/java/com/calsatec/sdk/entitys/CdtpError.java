/*
 * Carries a result code and its text from the messaging service, together with named constants for
 * the general and topic-send codes that callers compare against. Instances have no setters; the
 * empty constructor exists so Gson can fill errorCode and description by field name.
 */
package com.calsatec.sdk.entitys;

import java.io.Serializable;

/**
 * 消息服务（CDTP）接口的返回结果：错误码与描述。错误码 0 表示成功。
 * 原生层以 JSON 形式返回时由 Gson 解析（字段 errorCode / description）。
 */
public class CdtpError implements Serializable {

    /**
     * 通用错误码。412 与 409 的含义取自注册流程（AddNewTemailViewState、IdentifyTemailViewState）。
     */
    public interface ErrorCode {
        /** 成功 */
        int ERROR_NO_ERROR = 0;
        /** 参数错误 */
        int ERROR_INVALID_PARAM = 400;
        /** 未登录 */
        int ERROR_NOT_LOGIN = 401;
        /** 没有权限 */
        int ERROR_FORBIDDEN = 403;
        /** 不存在 */
        int ERROR_NOT_FOUND = 404;
        /** 账号已被注册 */
        int ERROR_ALREADY_REGISTERED = 409;
        /** 账号已注册但需要激活 */
        int ERROR_NEED_ACTIVATE = 412;
    }

    /**
     * 业务错误码（话题发送）。
     */
    public interface ErrorBizCode {
        /** 话题收件人重复 */
        int BIZ_ERROR_DUPLICATED_TOPIC_RECEIVER = 3001;
        /** 话题收件人包含自己 */
        int BIZ_ERROR_TOPIC_RECEIVER_INCLUDE_MYSELF = 3002;
    }

    /**
     * Stays 0, the success value, when the JSON has no errorCode key, so a response without a code
     * reads as success.
     */
    private int errorCode;

    private String description;

    public CdtpError() {
    }

    public CdtpError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints only the code and text; for example, new CdtpError(404, "x") gives CdtpError{404,
        // x}.
        return "CdtpError{" + errorCode + ", " + description + "}";
    }
}
