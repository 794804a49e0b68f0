/*
 * Holds only derived path constants, built by appending fixed sub-folders to the shared cache
 * directory, so both image folders sit under one common image folder.
 */
package com.syvero.tcard.configs;

import com.calsatec.common.base.CommonConfig;

/**
 * 名片模块的图片缓存目录（在应用缓存目录下）：原图（裁剪前的大图）与压缩后的图片。
 * 目录由使用者按需创建。
 */
public final class CardCommonFilePathConfig {

    private CardCommonFilePathConfig() {
    }

    public static final String DIR_APP_CACHE_IMAGE = CommonConfig.Tmail_File_Path.DIR_APP_CACHE + "/image";
    public static final String DIR_APP_CACHE_IMAGE_BIG = DIR_APP_CACHE_IMAGE + "/big";
    public static final String DIR_APP_CACHE_IMAGE_COMPRESS = DIR_APP_CACHE_IMAGE + "/compress";
}
