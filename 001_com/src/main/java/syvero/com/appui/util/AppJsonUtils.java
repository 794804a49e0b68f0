package syvero.com.appui.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import syvero.com.appui.model.bean.WebAppInfoWithStamp;

/**
 * “我的应用”存储 JSON 与 {@link WebAppInfoWithStamp} 之间的转换。
 */
public class AppJsonUtils {

    /**
     * 空串或无法解析的 JSON 得到一个空列表，从不返回 null。
     */
    public WebAppInfoWithStamp parseJsonToApplist(String json) {
        WebAppInfoWithStamp result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                result = new Gson().fromJson(json, WebAppInfoWithStamp.class);
            } catch (JsonParseException e) {
                result = null;
            }
        }
        return result == null ? new WebAppInfoWithStamp() : result;
    }

    public String toJson(WebAppInfoWithStamp appList) {
        return new Gson().toJson(appList);
    }
}
