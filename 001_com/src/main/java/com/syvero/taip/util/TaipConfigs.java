/*
 * Constants for taip links and the declare service: scheme prefixes, directive names passed as
 * directId when looking up declare entries, the Tproxy domain, and the declare center URL that
 * TaipModel matches links against.
 */
package com.syvero.taip.util;

public class TaipConfigs {

	public static final String TAIP_SCHEME = "taip";

	/**
	 * Compared with a lower-cased link, so it must stay lowercase.
	 */
	public static final String TAIP_KEY = "taip://";
	public static final String HTTP_KEY = "http://";

	public static final String HTTPS_KEY = "https://";
	public static final String TAIPS_SCHEME = "taips";

	public static final String TAIP_ANCHOR = "authentication";

	//apiName
	public static final String DECLARE_AUTHORIZENAAP_DIRECTID = "authorizeNAAP";
	public static final String DECLARE_GETPROXYINFO_DIRECTID = "getProxyInfo";
	public static final String DECLARE_REVOKEIC_DIRECTID = "revokeIC";
	//Tproxy请求域名
	public static final String DECLARE_TPROXY_DOMAIN = "api.msgSealTproxy.com";
	//表声明中心地址
	public static final String DECLARE_URL = "http://172.31.238.116:8081/app/obtain";

}
