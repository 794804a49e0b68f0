/*
 * Converts between the stored my-apps JSON and WebAppInfoWithStamp through JsonConversionUtil, and
 * swaps a null parse result for an empty wrapper so callers need no null check.
 */
package syvero.com.appui.util;

import com.syvero.tutils.JsonConversionUtil;

import syvero.com.appui.model.bean.WebAppInfoWithStamp;

/**
 * “我的应用”存储 JSON 与 {@link WebAppInfoWithStamp} 之间的转换。
 */
public class AppJsonUtils {

    /**
     * 空串或无法解析的 JSON 得到一个空列表，从不返回 null。
     */
    public WebAppInfoWithStamp parseJsonToApplist(String json) {
        WebAppInfoWithStamp result = JsonConversionUtil.fromJson(json, WebAppInfoWithStamp.class);
        return result == null ? new WebAppInfoWithStamp() : result;
    }

    public String toJson(WebAppInfoWithStamp appList) {
        return JsonConversionUtil.toJson(appList);
    }
}
