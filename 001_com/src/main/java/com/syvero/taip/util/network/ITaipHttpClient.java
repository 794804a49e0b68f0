/*
 * Pluggable HTTP transport: TaipModel calls call() with a Method constant, URL, optional params
 * and headers, and gets the reply body as a String; setTaipHttpClient swaps the implementation.
 */
package com.syvero.taip.util.network;

import com.syvero.taip.interfaces.TaipCallback;

import java.util.Map;

/**
 * 网络请求接口
 */
public interface ITaipHttpClient {

	//网络请求的方法分类
	interface Method {
		//未指定的方法不知道是get还是post，使用该方法且根据情况建立一个get或post的网络请求
		int DEPRECATED_GET_OR_POST = -1;
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
		int HEAD = 4;
		int OPTIONS = 5;
		int TRACE = 6;
		int PATCH = 7;
	}

	void call(int method, String url, Map<String, Object> params, Map<String, String> headers, TaipCallback<String> callback);
}
