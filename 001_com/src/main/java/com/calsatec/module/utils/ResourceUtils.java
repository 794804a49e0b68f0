package com.calsatec.module.utils;

import java.lang.reflect.Field;

/**
 * 按名字取资源 id（如 R.drawable 中的 "ic_alpha_avatar_b"）。
 */
public class ResourceUtils {

    /**
     * rClass 中名为 name 的 int 常量；没有时为 -1。
     */
    public static int getResId(String name, Class<?> rClass) {
        if (name == null || rClass == null) {
            return -1;
        }
        try {
            Field field = rClass.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            return -1;
        }
    }
}
