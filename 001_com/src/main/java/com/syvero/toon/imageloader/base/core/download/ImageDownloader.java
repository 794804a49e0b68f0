package com.syvero.toon.imageloader.base.core.download;

/**
 * 按 URI 取图片数据的接口，即 Universal Image Loader 的 ImageDownloader
 * （含 Scheme：ImageDownloader.Scheme.FILE.wrap(path) 得到 "file://path"）。
 */
public interface ImageDownloader extends com.nostra13.universalimageloader.core.download.ImageDownloader {
}
