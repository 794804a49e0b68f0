package com.syvero.toon.scan.utils;

/**
 * 扫码等模块沿用的名字，与 com.syvero.tutils.NetworkUtils 是同一个工具（isNetworkAvailable、isWifi、isMOBILE 继承自它）。
 */
public class NetWorkUtils extends com.syvero.tutils.NetworkUtils {
}
