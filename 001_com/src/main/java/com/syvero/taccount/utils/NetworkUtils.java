package com.syvero.taccount.utils;

/**
 * 账户模块的网络判断：就是 tutils 的 NetworkUtils（isConnected 等全部继承自它）。
 */
public class NetworkUtils extends com.syvero.tutils.NetworkUtils {
}
