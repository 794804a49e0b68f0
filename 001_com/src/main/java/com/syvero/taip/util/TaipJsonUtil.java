package com.syvero.taip.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class TaipJsonUtil {

    private TaipJsonUtil() {
        // ensure private constructor
    }

    private static Gson mGson;

    private static Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * Object to json
     * @param src
     * @return
     */
    public static String toJson(Object src) {
        if (src != null && !TextUtils.isEmpty(src.toString())) {
            return getGson().toJson(src);
        } else {
            return "";
        }
    }

    /**
     * json to Object
     * @param json the json string
     * @param cLass the class
     * @param <T> the result object type
     * @return T
     */
    public static <T> T fromJson(String json, Class<T> cLass) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return getGson().fromJson(json, cLass);
            }
        } catch (JsonSyntaxException e) {//json转换异常，不进行处理
        }
        return null;
    }

    /**
     * json to Object
     * @param json the json string
     * @param type  the type
     * @param <T> the result object type
     * @return T
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return getGson().fromJson(json, type);
            }
        } catch (JsonSyntaxException e) {//json转换异常，不进行处理
        }
        return null;
    }
}
