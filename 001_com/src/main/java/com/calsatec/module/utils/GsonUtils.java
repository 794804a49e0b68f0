package com.calsatec.module.utils;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.calsatec.common.base.bean.TmailMetaBean;
import com.calsatec.common.base.exception.RxError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvero.tutils.JsonConversionUtil;

import rx.Emitter;

/**
 * 业务接口应答的解析：应答形如 {"meta":{"code":..,"message":..},"data":{...}}。
 * 对象与 JSON 的互转沿用 JsonConversionUtil（本类是它的子类，只加应答外壳的拆解和 Rx 发射）。
 */
public class GsonUtils extends JsonConversionUtil {

    /**
     * 取 JSON 对象中 key 成员的 JSON 文本；没有该成员、成员为 null 或 json 不是对象时为 null。
     */
    public static String getJsonData(String json, String key) {
        JsonElement member = member(json, key);
        return member == null ? null : member.toString();
    }

    /**
     * 把 JSON 对象中 key 成员解析为 clazz；取不到时为 null。
     */
    public static <T> T parseJsonData(String json, String key, Class<T> clazz) {
        return fromJson(getJsonData(json, key), clazz);
    }

    /**
     * 应答的 data 部分解析为 clazz；取不到时为 null。
     */
    public static <T> T parseResponseData(String response, Class<T> clazz) {
        return parseJsonData(response, "data", clazz);
    }

    /**
     * 应答的 meta 与 data 一起解析；应答不是 JSON 对象时为 null。
     */
    public static <T> Pair<TmailMetaBean, T> parseResponse(String response, Class<T> clazz) {
        if (member(response, null) == null) {
            return null;
        }
        TmailMetaBean meta = parseJsonData(response, "meta", TmailMetaBean.class);
        return new Pair<>(meta, parseResponseData(response, clazz));
    }

    /**
     * 发出一个结果并结束。
     */
    public static <T> void next(Emitter<T> emitter, T value) {
        emitter.onNext(value);
        emitter.onCompleted();
    }

    /**
     * 以接口失败结束：RxError 类别 1（业务接口），错误码为 errorCode。
     */
    public static <T> void next(Emitter<T> emitter, int errorCode, String msg) {
        emitter.onError(RxError.create(1, errorCode));
    }

    /**
     * json 为对象时取其 key 成员（key 为 null 时取对象本身）。
     */
    private static JsonElement member(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement root = new JsonParser().parse(json);
            if (!root.isJsonObject()) {
                return null;
            }
            if (key == null) {
                return root;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement member = object.get(key);
            return member == null || member.isJsonNull() ? null : member;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
