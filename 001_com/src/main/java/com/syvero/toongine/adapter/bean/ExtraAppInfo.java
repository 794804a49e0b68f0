package com.syvero.toongine.adapter.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 打开内部应用时的附加信息（toon://toongineprovider/setOpenExtraAppInfo 写入）：
 * 含该应用 appId 的值和要加载的 "extraUrl"，ToongineView 用过一次即清空。
 */
public class ExtraAppInfo {

    public static final Map<String, Object> extraOpenInfoMap = new ConcurrentHashMap<>();
}
