/*
 * Plain read-only holder: nothing in the class assigns code or message, so they stay 0 and null
 * until filled from outside.
 */
package com.calsatec.common.base.bean;

/**
 * 服务端响应中的 meta 部分（状态码与说明），由 Gson 按字段名解析。
 */
public class TmailMetaBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
