/*
 * Holds the gallery's selection rules and travels to GalleryActivity as a Serializable intent
 * extra. Build sets the fields step by step, and accepts decides, for each MIME type, whether a
 * media item is listed.
 */
package com.syvero.toon.photo.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相册的选择规则：最多选几张、是否单选（选中即返回）、是否可选原图、是否列出视频（最长时长（秒）只记下，
 * 设备的媒体索引不给时长）、
 * 按 MIME 类型过滤（typeInclude 为 true 时只列这些类型，false 时不列这些类型）、图片大小上限（字节），
 * 打开与关闭动画，以及已选中的图片。用 {@link Build} 构造。
 */
public class GalleryConfig implements Serializable {

    /**
     * Default maximum number of checked items in multi-select mode.
     */
    int limitPickPhoto = 9;
    boolean singlePhoto;
    boolean hasOriginalPic;
    boolean hasVideo;
    int maxVideoTime;
    String[] filterMimeTypes;
    /**
     * Defaults to true, so a filter list means only these types unless switched off.
     */
    boolean typeInclude = true;
    long maxImageSize;
    int enterAnim;
    int exitAnim;
    ArrayList<String> selected = new ArrayList<>();

    public void setTypeInclude(boolean typeInclude) {
        this.typeInclude = typeInclude;
    }

    /**
     * 此 MIME 类型的媒体是否列出。
     */
    boolean accepts(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        if (mimeType.startsWith("video") && !hasVideo) {
            return false;
        }
        if (filterMimeTypes == null || filterMimeTypes.length == 0) {
            return true;
        }
        List<String> types = Arrays.asList(filterMimeTypes);
        // Checks run in order: a null type is rejected, videos need hasVideo, and an empty or
        // missing filter list accepts everything. Otherwise the type is accepted when list
        // membership equals typeInclude. For example, with filter {"image/gif"} and typeInclude
        // false, "image/gif" gives false == true and is rejected, while "image/png" is accepted.
        // Matching is exact string comparison.
        return typeInclude == types.contains(mimeType);
    }

    public static class Build {
        private final GalleryConfig config = new GalleryConfig();

        public Build setAnimation(int enterAnim, int exitAnim) {
            config.enterAnim = enterAnim;
            config.exitAnim = exitAnim;
            return this;
        }

        public Build setLimitPickPhoto(int limit) {
            config.limitPickPhoto = limit;
            return this;
        }

        public Build setSinglePhoto(boolean single) {
            config.singlePhoto = single;
            return this;
        }

        public Build setHasOriginalPic(boolean hasOriginalPic) {
            config.hasOriginalPic = hasOriginalPic;
            return this;
        }

        public Build setHasVideo(boolean hasVideo) {
            config.hasVideo = hasVideo;
            return this;
        }

        public Build setMaxVideoTime(int seconds) {
            config.maxVideoTime = seconds;
            return this;
        }

        public Build setFilterMimeTypes(String[] mimeTypes) {
            config.filterMimeTypes = mimeTypes;
            return this;
        }

        public Build setMaxImageSize(long bytes) {
            config.maxImageSize = bytes;
            return this;
        }

        public Build setSelected(List<String> selected) {
            // Keeps its own copy of the list; null becomes an empty list.
            config.selected = selected == null ? new ArrayList<String>() : new ArrayList<>(selected);
            return this;
        }

        /**
         * Returns the same instance the Build holds, so setters called on this Build afterwards
         * also change the returned config.
         */
        public GalleryConfig build() {
            return config;
        }
    }
}
