package com.syvero.tdns.utils;

/**
 * HTTP DNS 的全局设置：CUSTOM_DOMAIN 为路由服务器地址（清单 meta-data dns_basic_domain），空时用默认地址。
 */
public class Global {
    public static String CUSTOM_DOMAIN;
}
